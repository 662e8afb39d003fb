package com.jaltatec.service.os;

import com.core.servlet.JVMStub;

/**
 * IOSCtrl of Linux: a JVM of this host is valid while its process (PID) lives.
 */
public class LinuxOSCtrl implements IOSCtrl {

	public boolean isValidJVM(JVMStub vm) {
		// The PID text is trimmed and read as a long. A process that no longer exists gives false.
		return ProcessHandle.of(Long.parseLong(vm.getString("PID", "").trim())).map(ProcessHandle::isAlive).orElse(false);
	}
}
