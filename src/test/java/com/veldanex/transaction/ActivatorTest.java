/*
 * Checks, inside the running OSGi framework, what the plugin registered at start: exactly one
 * IBundleInfoService matched by its name property, with its menu order and four help file nodes.
 */
package com.veldanex.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.veldanex.server.service.IBundleInfoService;

import java.util.Collection;

import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class ActivatorTest {

	/** 启动后插件注册了IBundleInfoService（name=cftcard.transaction）：四个帮助节点的文件都在插件中，菜单排序10 */
	@Test
	public void startRegistersBundleInfoService() throws Exception {
		BundleContext context = Activator.getDefault().getBundle().getBundleContext();
		Collection<ServiceReference<IBundleInfoService>> refs = context.getServiceReferences(
				IBundleInfoService.class, "(name=cftcard.transaction)");
		// The LDAP filter on the name property must match exactly one registration.
		assertEquals(1, refs.size());
		IBundleInfoService service = context.getService(refs.iterator().next());
		assertEquals(10, service.getMenuOrder());
		String[][] nodes = service.getHelpFileNodes();
		assertEquals(4, nodes.length);
		String orders = "";
		for (String[] node : nodes) {
			// Element 1 of each node is a path that must resolve to an entry in the bundle; the
			// path also serves as the failure message.
			assertNotNull(node[1], context.getBundle().getEntry(node[1]));
			orders += node[2] + " ";
		}
		// Element 2 of each node, joined in array order with a trailing space each, must read 10 1
		// 2 3.
		assertEquals("10 1 2 3 ", orders);
	}
}
