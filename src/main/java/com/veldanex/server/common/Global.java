/*
 * Process-wide holder for the current operator and the system parameters, created eagerly as a
 * single static instance. Both fields stay null until their setters run.
 */
package com.veldanex.server.common;

import com.veldanex.server.po.Operator;
import com.veldanex.server.po.SystemParam;

/**
 * 全局信息：当前操作员与系统参数
 */
public class Global {
	private static Global instance = new Global();

	private Operator currentOperator;
	private SystemParam systemParam;

	public static Global getInstance() {
		return instance;
	}

	public Operator getCurrentOperator() {
		return currentOperator;
	}

	public void setCurrentOperator(Operator currentOperator) {
		this.currentOperator = currentOperator;
	}

	public SystemParam getSystemParam() {
		return systemParam;
	}

	public void setSystemParam(SystemParam systemParam) {
		this.systemParam = systemParam;
	}
}
