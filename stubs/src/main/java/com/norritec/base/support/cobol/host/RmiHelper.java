// Stand-in for the framework's RMI helper (the framework can't be had): connects to the RMI registry
// on a local port, creating one there when none answers and creation is asked for.
package com.norritec.base.support.cobol.host;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

public class RmiHelper {

  public static Registry connectToRegistry(int port, boolean create) throws RemoteException {
    Registry registry = LocateRegistry.getRegistry("localhost", port);
    try {
      registry.list();
      return registry;
    } catch (RemoteException e) {
      if (!create) {
        throw e;
      }
      return LocateRegistry.createRegistry(port);
    }
  }
}
