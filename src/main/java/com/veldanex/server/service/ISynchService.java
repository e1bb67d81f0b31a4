/*
 * A single entry point for order synchronisation that takes and returns untyped objects.
 */
package com.veldanex.server.service;

/**
 * O2O订单同步服务：由cftcard.webapp插件以OSGi服务（name=orderSynch）提供，本插件只调用
 */
public interface ISynchService {
	Object synch4BundleOSGI(Object[] args);
}
