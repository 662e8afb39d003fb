/*
 * Checks timers loaded from the package and from SYS_TIMER_TASK as the booted server's
 * TimerManager runs them. Runs are observed through TestActiveObject.TICKS, which grows when a
 * timer's task runs, while TimerUtil suspends, resumes, cancels and runs timers by name, returning
 * null on success or a message otherwise.
 */
package com.jaltatec.bz.task.timer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatec.builder.base.data.EFRowSet;
import com.jaltatec.eai.EAI;
import com.jaltatec.eai.data.JResponseObject;
import com.jaltatec.test.TestActiveObject;
import com.jaltatec.test.TestServer;

import java.util.Calendar;

import org.junit.jupiter.api.Test;

/**
 * Timers of the package and of SYS_TIMER_TASK, run by the server's TimerManager and controlled
 * through TimerUtil.
 */
public class TimerTest {

	/**
	 * Runs one scan of the manager and polls up to 50 times at 100 ms, about 5 seconds, for a new
	 * tick; a suspended or cancelled timer therefore costs the full wait before false.
	 */
	static boolean ticksAfterScan() throws Exception {
		int before = TestActiveObject.TICKS.size();
		TimerManager.getDefault().run();
		for (int i = 0; i < 50 && TestActiveObject.TICKS.size() == before; i++) Thread.sleep(100);
		return TestActiveObject.TICKS.size() > before;
	}

	@Test
	public void packageTimerRunsAndIsSuspendedResumedAndCancelled() throws Exception {
		TestServer.url();
		assertTrue(ticksAfterScan());
		// The last tick carries the timer's a=b property, passed to the task as parameters.
		assertEquals("timer a=b", TestActiveObject.TICKS.get(TestActiveObject.TICKS.size() - 1), "properties as parameters");

		assertNull(TimerUtil.suspendTimerTask("TestTimer", null));
		assertEquals("SUSPENDED", TimerManager.getDefault().getTimerStub("TestTimer").getState().toString());
		assertFalse(ticksAfterScan());
		assertNull(TimerUtil.runTimerTask("TestTimer", null));
		assertTrue(ticksAfterScan());
		assertNull(TimerUtil.cancelTimerTask("TestTimer", null));
		// Running a cancelled timer returns a message instead of null; only the reload below
		// brings it back to RUNNING.
		assertEquals("任务已取消,重新装载后才能运行.", TimerUtil.runTimerTask("TestTimer", null));
		assertFalse(ticksAfterScan());
		assertEquals("获取消息失败.原因:任务为空.", TimerUtil.messageTimerTask("NoSuchTimer", null));
		TimerManager.getDefault().loadTimerTask();
		assertEquals("RUNNING", TimerManager.getDefault().getTimerStub("TestTimer").getState().toString());
	}

	@Test
	public void databaseTimerSavedLoadedAndRun() throws Exception {
		TestServer.url();
		// Starts from TestTimer's row so the task target is the same, then sets a new task number,
		// a 1000 ms period and two properties.
		EFRowSet row = TimerUtil.timerStub2RowSet(TimerManager.getDefault().getTimerStub("TestTimer"));
		row.putString("TASK_BH", "DBTimer");
		row.putString("F_PERIOD", "1000");
		row.putString("F_PROP", "who=db,path=p");
		JResponseObject RO = (JResponseObject) EAI.DAL.IOM("TaskIOService", "saveSYS_TIMER_TASK", TestServer.dbPO(), row);
		assertEquals(0, RO.getErrorCode());
		TimerManager.getDefault().loadTimerTask();
		TimerStub timer = TimerManager.getDefault().getTimerStub("DBTimer");
		assertTrue(timer.isDBTask());
		int before = TestActiveObject.TICKS.size();
		assertNull(TimerUtil.runTimerTaskNow("DBTimer", null));
		// lastIndexOf is -1 until "db p" appears, which is below before, so the loop waits up to
		// about 5 seconds.
		for (int i = 0; i < 50 && TestActiveObject.TICKS.lastIndexOf("db p") < before; i++) Thread.sleep(100);
		assertTrue(TestActiveObject.TICKS.contains("db p"));
	}

	@Test
	public void oneOffDateTimerFitsOnlyInTheMinuteAfterItsTime() throws Exception {
		TestServer.url();
		TimerStub timer = TimerManager.getDefault().getTimerStub("DateTimer");
		Calendar c = Calendar.getInstance();
		c.setTime(timer.getFixedTimer());
		// Calendar.MONTH counts from zero, so 2 here is March.
		assertEquals("2026-2-5 8:30", c.get(Calendar.YEAR) + "-" + c.get(Calendar.MONTH) + "-" + c.get(Calendar.DATE) + " "
				+ c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE));
		// From the fixed time, offsets of +30, +61 and -1 seconds land inside, after and before
		// the minute that fits.
		c.add(Calendar.SECOND, 30);
		assertTrue(TimerUtil.isTimeFit(timer, c));
		c.add(Calendar.SECOND, 31);
		assertFalse(TimerUtil.isTimeFit(timer, c), "a minute later");
		c.add(Calendar.SECOND, -62);
		assertFalse(TimerUtil.isTimeFit(timer, c), "before its time");
	}

	@Test
	public void timerWithAnEmptyPropertyIsLoaded() throws Exception {
		TestServer.url();
		assertNotNull(TimerManager.getDefault().getTimerStub("EmptyPropertyTimer"));
	}
}
