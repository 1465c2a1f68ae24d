package com.dalrotia.jiaxt.app.ui;

import static org.junit.Assert.assertEquals;

import com.dalrotia.jiaxt.JobTestBase;
import com.dalrotia.jiaxt.R;

import org.junit.Test;

public class StartTest extends JobTestBase {
	@Test
	public void parentLogsInToTheHome() {
		MainActivity main = loginAs("demo", "parent");
		assertEquals(R.id.main_publicinfo, main.findViewById(R.id.main_publicinfo).getId());
	}
}
