/*
 * Base link of a doubly linked chain of checkers. checkFormData passes the check on to the next
 * checker, and the last checker in the chain returns true. formComponentCheck and
 * dataComponentCheck accept all input unless a subclass overrides them.
 */
package com.jaltatec.bz.dbform.datamodel;

import com.jaltatec.bz.dbform.component.FormComponent;

/**
 * <p>
 * 检查表单组件数据(一定要保证检查方面地顺序性)
 * 
 */
public class DataChecker extends DataComponentAdapter implements
		ComponentManager {

	/**
	 * 检查表单数据，有下一个检查器时交由其检查，否则视为合法。
	 * 
	 * @return
	 */
	public boolean checkFormData() {
		if (this.getNextDataChecker() != null) {
			return this.getNextDataChecker().checkFormData();
		}
		return true;
	}

	/**
	 * 组建检查，如果不合法就可以终止继续运行了
	 */
	public boolean formComponentCheck(FormComponent actFormComponent) {
		// 默认是合法的，在子类中具体实现合法性检查
		return true;
	}

	/**
	 * 数据检查，如果不合法也可以终止继续运行了
	 */
	public boolean dataComponentCheck(DataComponent actDataComponent) {
		// 默认是合法的，在子类中具体实现合法性检查
		return true;
	}

	/**
	 * Back link, kept in step by the successor's setNextDataChecker and not set anywhere else in
	 * this class.
	 */
	protected DataChecker proirDataChecker = null;

	/**
	 * 上一个
	 * 
	 * @return
	 */
	public DataChecker getProirDataChecker() {
		return proirDataChecker;
	}

	protected DataChecker nextDataChecker;

	/**
	 * 下一个
	 * 
	 * @param dataChecker
	 */
	public void setNextDataChecker(DataChecker dataChecker) {
		// Clears the old successor's back link before replacing it, so a checker dropped from the
		// chain no longer points here; passing null only unlinks.
		if (this.nextDataChecker != null)
			this.nextDataChecker.proirDataChecker = null;
		this.nextDataChecker = dataChecker;
		if (this.nextDataChecker != null)
			this.nextDataChecker.proirDataChecker = this;
	}

	public DataChecker getNextDataChecker() {
		return this.nextDataChecker;
	}

}
