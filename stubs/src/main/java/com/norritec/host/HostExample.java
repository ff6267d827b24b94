// Stand-in for the application server (an EJB container with JMS can't be had here): it does the
// container's part for this module and no more. It starts an embedded ActiveMQ broker with a TCP
// connector on localhost (port: setting host.jms.port), deploys the two message-driven beans as
// META-INF/ejb-jar.xml declares them (env entries injected into their @Resource fields, a context
// whose lookup returns the declared error connection factory and queue, each queue's messages
// delivered through onMessage in a transacted session: commit on return, rollback on an
// exception), creates ServiceBean, the lite Service and ThreadPoolWorkerBean and calls their
// @PostConstruct methods. stop(), or the shutdown hook of main, calls the @PreDestroy methods and
// ServiceBeanContext.release(). With the argument "tpw", main deploys ThreadPoolWorkerBean alone,
// as a server deploys a separate archive.
package com.norritec.host;

import com.norritec.ejb.liteservice.impl.Service;
import com.norritec.ejb.service.impl.ServiceBean;
import com.norritec.ejb.service.impl.ServiceBeanContext;
import com.norritec.ejb.tpw.ThreadPoolWorkerBean;
import com.norritec.shared.environ.ApplicationProperties;
import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.RedeliveryPolicy;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQQueue;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class HostExample {

  private static final Logger logger = LoggerFactory.getLogger(HostExample.class);

  /** The in-process address of the broker, for the container's own connections. */
  private static final String BROKER_URL = "vm://host?create=false";

  private final BrokerService broker = new BrokerService();
  private final List<Connection> connections = new ArrayList<Connection>();
  private final List<MessageDrivenBean> messageDrivenBeans = new ArrayList<MessageDrivenBean>();
  private final List<Object> beans = new ArrayList<Object>();

  /** Starts the host; with the argument "tpw", deploys ThreadPoolWorkerBean alone instead. */
  public static void main(String[] args) throws Exception {
    if (args.length > 0 && args[0].equals("tpw")) {
      Object worker = deployThreadPoolWorker();
      Runtime.getRuntime().addShutdownHook(new Thread(() -> {
        try {
          invoke(worker, PreDestroy.class);
        } catch (Exception e) {
          logger.error("Stopping the ThreadPoolWorker failed", e);
        }
      }));
    } else {
      HostExample host = start();
      Runtime.getRuntime().addShutdownHook(new Thread(host::stop));
    }
    Thread.currentThread().join();
  }

  /** Starts the broker, deploys the message-driven beans and creates the session beans. */
  public static HostExample start() throws Exception {
    HostExample host = new HostExample();
    String port = ApplicationProperties.getNullableProperty("host.jms.port");
    host.broker.setBrokerName("host");
    host.broker.setPersistent(false);
    host.broker.setUseJmx(false);
    host.broker.setUseShutdownHook(false);
    host.broker.addConnector("tcp://localhost:" + (port == null ? "61616" : port.trim()));
    host.broker.start();
    host.broker.waitUntilStarted();
    host.deployMessageDrivenBeans();
    for (Class<?> type : new Class<?>[] {ServiceBean.class, Service.class, ThreadPoolWorkerBean.class}) {
      Object bean = type.getDeclaredConstructor().newInstance();
      invoke(bean, PostConstruct.class);
      host.beans.add(bean);
    }
    logger.info("Host example started, JMS broker at " + host.broker.getTransportConnectors().get(0).getPublishableConnectString());
    return host;
  }

  public void stop() {
    try {
      for (Connection connection : connections) {
        connection.close();
      }
      for (MessageDrivenBean bean : messageDrivenBeans) {
        bean.ejbRemove();
      }
      for (Object bean : beans) {
        invoke(bean, PreDestroy.class);
      }
      broker.stop();
    } catch (Exception e) {
      throw new IllegalStateException("Stopping the host example failed: " + e, e);
    }
    ServiceBeanContext.release();
    logger.info("Host example stopped");
  }

  /**
   * Deploys ThreadPoolWorkerBean as an application of its own, apart from the service, as a server
   * does: the project's and the framework's classes are loaded anew, without ServiceBean, and the
   * bean's @PostConstruct method is called. Returns the bean.
   */
  public static Object deployThreadPoolWorker() throws Exception {
    ClassLoader server = HostExample.class.getClassLoader();
    ClassLoader application = new ClassLoader(server) {
      @Override
      protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!name.startsWith("com.norritec.") && !name.startsWith("com.oracle.")) {
          return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
          Class<?> loaded = findLoadedClass(name);
          if (loaded != null) {
            return loaded;
          }
          try (InputStream in = name.equals(ServiceBean.class.getName()) ? null
              : server.getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) {
              throw new ClassNotFoundException(name);
            }
            byte[] code = in.readAllBytes();
            return defineClass(name, code, 0, code.length);
          } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
          }
        }
      }
    };
    Object worker = application.loadClass(ThreadPoolWorkerBean.class.getName()).getDeclaredConstructor().newInstance();
    invoke(worker, PostConstruct.class);
    return worker;
  }

  private void deployMessageDrivenBeans() throws Exception {
    Document descriptor = new SAXReader().read(HostExample.class.getResource("/META-INF/ejb-jar.xml"));
    for (Element declaration : descriptor.getRootElement().element("enterprise-beans").elements("message-driven")) {
      Map<String, String> config = new HashMap<String, String>();
      for (Element property : declaration.element("activation-config").elements("activation-config-property")) {
        config.put(property.elementTextTrim("activation-config-property-name"),
            property.elementTextTrim("activation-config-property-value"));
      }
      Map<String, String> env = new HashMap<String, String>();
      for (Element entry : declaration.elements("env-entry")) {
        env.put(entry.elementTextTrim("env-entry-name"), entry.elementTextTrim("env-entry-value"));
      }
      // The broker is the only JMS provider, so each connection factory reference is the broker's.
      Map<String, Object> references = new HashMap<String, Object>();
      for (Element reference : declaration.elements("resource-ref")) {
        references.put(reference.elementTextTrim("res-ref-name"), new ActiveMQConnectionFactory(BROKER_URL));
      }
      for (Element reference : declaration.elements("message-destination-ref")) {
        references.put(reference.elementTextTrim("message-destination-ref-name"),
            new ActiveMQQueue(reference.elementTextTrim("lookup-name")));
      }
      MessageDrivenContext context = (MessageDrivenContext) Proxy.newProxyInstance(HostExample.class.getClassLoader(),
          new Class<?>[] {MessageDrivenContext.class}, (proxy, method, args) -> {
            if (method.getName().equals("lookup")) {
              return references.get(args[0]);
            }
            throw new UnsupportedOperationException(method.getName());
          });

      MessageDrivenBean bean = (MessageDrivenBean) Class.forName(declaration.elementTextTrim("ejb-class"))
          .getDeclaredConstructor().newInstance();
      for (Field field : bean.getClass().getDeclaredFields()) {
        Resource resource = field.getAnnotation(Resource.class);
        if (resource != null) {
          field.setAccessible(true);
          if (field.getType() == MessageDrivenContext.class) {
            field.set(bean, context);
          } else if (env.containsKey(resource.name())) {
            String value = env.get(resource.name());
            field.set(bean, field.getType() == boolean.class ? Boolean.valueOf(value) : value);
          }
        }
      }
      bean.setMessageDrivenContext(context);
      bean.getClass().getMethod("ejbCreate").invoke(bean);
      messageDrivenBeans.add(bean);

      ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(BROKER_URL);
      RedeliveryPolicy policy = factory.getRedeliveryPolicy();
      if (config.containsKey("maximumRedeliveries")) {
        policy.setMaximumRedeliveries(Integer.parseInt(config.get("maximumRedeliveries")));
      }
      if (config.containsKey("initialRedeliveryDelay")) {
        policy.setInitialRedeliveryDelay(Long.parseLong(config.get("initialRedeliveryDelay")));
        policy.setRedeliveryDelay(policy.getInitialRedeliveryDelay());
      }
      Connection connection = factory.createConnection();
      connections.add(connection);
      Session session = connection.createSession(true, Session.SESSION_TRANSACTED);
      session.createConsumer(session.createQueue(config.get("destination")))
          .setMessageListener(message -> deliver(session, (MessageListener) bean, message));
      connection.start();
      logger.info("Deployed " + declaration.elementTextTrim("ejb-name") + " on queue " + config.get("destination"));
    }
  }

  /** As a container does: the delivery commits when onMessage returns and rolls back when it throws. */
  private static void deliver(Session session, MessageListener bean, Message message) {
    try {
      try {
        bean.onMessage(message);
      } catch (RuntimeException e) {
        logger.warn("Delivery rolled back: " + e);
        session.rollback();
        return;
      }
      session.commit();
    } catch (JMSException e) {
      logger.error("Delivery could not be ended", e);
    }
  }

  private static void invoke(Object bean, Class<? extends Annotation> annotation) throws Exception {
    for (Class<?> type = bean.getClass(); type != Object.class; type = type.getSuperclass()) {
      for (Method method : type.getDeclaredMethods()) {
        if (method.isAnnotationPresent(annotation)) {
          method.setAccessible(true);
          method.invoke(bean);
        }
      }
    }
  }
}
