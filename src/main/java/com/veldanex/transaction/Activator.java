/*
 * Manages the plug-in's life cycle. On start it records the running instance for getDefault and
 * registers a bundle-info service that reports the transaction help pages and a menu order of 10.
 * On stop it clears that instance. Registration happens inside start, so the service exists only
 * once the bundle has started.
 */
package com.veldanex.transaction;

import com.veldanex.server.service.BundleInfoAdapter;
import com.veldanex.server.service.IBundleInfoService;

import java.util.Hashtable;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "cftcard.transaction"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;
	
	/**
	 * 帮助文档节点：标题、路径、排序
	 */
	private String[][] helpFileNodes = new String[][] {
			new String[] { "帮助文档内容--交易", "help/transaction/transaction.html", "10" },
			new String[] { "交易--消费", "help/transaction/transaction_1.html", "1" },
			new String[] { "交易--充值", "help/transaction/transaction_2.html", "2" },
			new String[] { "交易--消费撤销", "help/transaction/transaction_3.html", "3" } };
	
	
	/**
	 * The superclass starts first so the plug-in is initialised before the shared instance is
	 * published and the service is registered.
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		registOSGIServer(context);
	}

	/**
	 * 向满足要求的服务中心注册自己
	 * 
	 * @param context
	 *            模块的上下文
	 */
	private void registOSGIServer(BundleContext context) {
		Hashtable<String,String> ht = new Hashtable<String,String>();
		// The "name" property carries the plug-in ID, so a consumer can select this bundle's
		// service by filter.
		ht.put("name", PLUGIN_ID);
		context.registerService(IBundleInfoService.class,
				new TransactionBundleInfoService(), ht);
	}
	
	/**
	 * 此类负责向服务中心汇报帮助文档的信息
	 * 
	 */
	class TransactionBundleInfoService extends BundleInfoAdapter {
		@Override
		public String[][] getHelpFileNodes() {
			// Returns the field itself rather than a copy. Each row holds a title, a page path and
			// a sort order written as a string.
			return helpFileNodes;
		}

		@Override
		public int getMenuOrder() {
			return 10;
		}
	}

	public void stop(BundleContext context) throws Exception {
		// The instance is cleared before the superclass stops, so getDefault returns null from
		// here on.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		// Null before start and after stop.
		return plugin;
	}

}
