/*
 * Runs once when the container initializes this servlet, and fills static state that the rest of
 * the server reads: EAI's home, tier, registry and frameworks, the package content of PackageStub,
 * and the active object stubs. The steps run in a fixed order. The tier and registry are stored
 * first, then the stubs are registered, then EAI.DAL and EAI.DOF are initialized. The JVM stub is
 * published before the async command manager starts, and plugins run last.
 */
package com.core.servlet;

import com.core.xml.PackageStub;
import com.core.xml.StubObject;
import com.jaltatec.bz.task.timer.TimerManager;
import com.jaltatec.eai.EAI;
import com.jaltatec.eai.framework.JActiveObjectStub;
import com.jaltatec.eai.framework.JManagerActiveObject;
import com.jaltatec.eai.framework.dal.JDALActiveFramework;
import com.jaltatec.eai.framework.dof.JDOFActiveFramework;
import com.jaltatec.eai.registry.JXMLRegistry;
import com.jaltatec.eai.service.command.AsyncCommandManager;
import com.jaltatec.plugin.PluginManager;

import java.io.File;
import java.util.List;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import zaltanor.foundation.classes.JActiveDComDM;

/**
 * Boots the server when the web application starts: the registry (WEB-INF/registry.xml), the
 * package configuration (WEB-INF/classes/Package/server/*.xml), the active object stubs of its
 * block "classes", the frameworks EAI.DAL and EAI.DOF, this JVM's JVMStub (env "JVMStub") with
 * the async commands, the timers, and the IBootObject plugins.
 */
public class InitBootObject extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/** The web application's root folder, ending with a separator. */
	public static String LocalUserHome = null;

	/**
	 * The context class loader of the thread that ran init.
	 */
	public static ClassLoader loader = null;

	public void init() throws ServletException {
		String home = getServletContext().getRealPath("/");
		// Guarantees a trailing separator so file names can be appended. For example, a real path
		// /srv/app becomes /srv/app/ on Unix, while /srv/app/ stays as it is.
		LocalUserHome = home.endsWith(File.separator) ? home : home + File.separator;
		loader = Thread.currentThread().getContextClassLoader();
		EAI.LocalUserHome = LocalUserHome;
		EAI.Tier = getInitParameter("Tier");
		JActiveDComDM.International = getInitParameter("International");

		JXMLRegistry registry = new JXMLRegistry(new File(LocalUserHome + "WEB-INF" + File.separator + "registry.xml"));
		registry.InitRegistry();
		EAI.Registry = registry;
		JActiveDComDM.XMLRegistry = registry;

		// The path is written with '/' and converted to the platform separator.
		PackageStub.loadPackage(new File(LocalUserHome + "WEB-INF/classes/Package/server".replace('/', File.separatorChar)));
		Vector classes = PackageStub.getContentVector("classes");
		// With no "classes" block the list is null and the loop is skipped.
		for (int i = 0; classes != null && i < classes.size(); i++) {
			StubObject item = (StubObject) classes.get(i);
			JActiveObjectStub stub = new JActiveObjectStub();
			stub.id = item.getString("id", null);
			// An item with only id="X" gets guid and name "X" as well; objectclass and type stay
			// null.
			stub.guid = item.getString("guid", stub.id);
			stub.name = item.getString("name", stub.id);
			stub.objectclass = item.getString("objectclass", null);
			stub.type = item.getString("type", null);
			JManagerActiveObject.addActiveObjectStub(stub);
		}

		EAI.DAL = new JDALActiveFramework();
		EAI.DAL.setTier(EAI.Tier);
		EAI.DAL.Initialize(null, null, null, null);
		EAI.DOF = new JDOFActiveFramework();
		EAI.DOF.setTier(EAI.Tier);
		EAI.DOF.Initialize(null, null, null, null);

		AsyncCommandManager commands = AsyncCommandManager.getDefault();
		// The JVM stub records this process id and the container's server info before it is
		// published as the environment value JVMStub.
		commands.getJVMStub().setString("PID", String.valueOf(ProcessHandle.current().pid()));
		commands.getJVMStub().setString("SVR", getServletContext().getServerInfo());
		EAI.setEnv("JVMStub", commands.getJVMStub());
		commands.initAsyncCommandManager();
		TimerManager timers = TimerManager.getDefault();
		timers.loadTimerTask();
		timers.startTimer();

		// Each plugin registered for IBootObject is instantiated and has init called, in list
		// order, after all the steps above.
		List boots = PluginManager.loadPlugins(IBootObject.class.getName());
		for (int i = 0; i < boots.size(); i++) {
			((IBootObject) PluginManager.getPluginObject((StubObject) boots.get(i))).init();
		}
	}
}
