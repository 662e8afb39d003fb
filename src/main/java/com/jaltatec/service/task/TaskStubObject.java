/*
 * An empty StubObject subtype for task data, with a fixed serialVersionUID for serialization.
 */
package com.jaltatec.service.task;

import com.core.xml.StubObject;

public class TaskStubObject extends StubObject{
  static final long serialVersionUID=1L;
  public TaskStubObject() {
  }
}
