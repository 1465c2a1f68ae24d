/*
 * Checks ClientHostDb against Robolectric's application: three saved hosts come back in the order
 * saved, and choosing one code as current leaves the flag "1" on that host alone.
 */
package com.dalrotia.jiaxt.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrotia.jiaxt.app.bean.ClientHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClientHostDbTest {

	/**
	 * Every host is saved with flag "1", so the "0" flags checked later can only come from
	 * setCurrentClientHost clearing the others.
	 */
	private static ClientHost host(String code, String name) {
		ClientHost h = new ClientHost();
		h.setClientCode(code);
		h.setClientName(name);
		h.setUrl("127.0.0.1:8080/" + code);
		h.setTime("2015-01-01");
		h.setFlag("1");
		return h;
	}

	@Test
	public void saveMakesOneSchoolCurrentAndListKeepsOrder() {
		ClientHostDb db = new ClientHostDb(RuntimeEnvironment.getApplication());
		db.save(host("A01", "一小"));
		db.save(host("B02", "二小"));
		db.save(host("C03", "三小"));
		db.setCurrentClientHost("B02");

		List<ClientHost> list = db.getClientHostList();
		assertEquals(3, list.size());
		assertEquals("A01", list.get(0).getClientCode());
		assertEquals("B02", list.get(1).getClientCode());
		assertEquals("C03", list.get(2).getClientCode());
		assertEquals("0", list.get(0).getFlag());
		assertEquals("1", list.get(1).getFlag());
		assertEquals("0", list.get(2).getFlag());
		// With B02 flagged "1", a valid host exists, and looking up B02 by its code gives its
		// name.
		assertTrue(db.isExistValidateHost());
		assertEquals("二小", db.getClientHostByClientCode("B02").getClientName());
	}
}
