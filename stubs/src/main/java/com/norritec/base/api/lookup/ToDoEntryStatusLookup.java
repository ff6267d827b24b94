// Stand-in for the framework's to-do entry status lookup (the framework can't be had).
package com.norritec.base.api.lookup;

import com.norritec.base.api.datatypes.Lookup;

public class ToDoEntryStatusLookup extends Lookup {

  public ToDoEntryStatusLookup(String value) {
    super(value);
  }

  public static final class constants {
    public static final ToDoEntryStatusLookup OPEN = new ToDoEntryStatusLookup("O");
  }
}
