/*
 * Checks that AppContext keeps a saved login, along with its remember-me and auto-login flags and
 * the cookie, across later reads. It also checks that Logout, cleanPwd and cleanAccount each clear
 * only what the assertions name. Before taking the application, each test resets the static
 * appConfig field of AppConfig by reflection, so no test reads settings bound to an earlier test's
 * Context.
 */
package com.dalrotia.jiaxt.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalrotia.jiaxt.app.bean.User;
import com.dalrotia.jiaxt.app.common.StringUtils;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 登录状态：保存、记住密码、注销及清除用户名/密码
 */
@RunWith(RobolectricTestRunner.class)
public class AppContextLoginTest {

	private AppContext ac;

	@Before
	public void setUp() throws Exception {
		// AppConfig 只保留第一次传入的 Context；每个测试都有新的 Application
		Field f = AppConfig.class.getDeclaredField("appConfig");
		f.setAccessible(true);
		f.set(null, null);
		ac = (AppContext) RuntimeEnvironment.getApplication();
	}

	/**
	 * Gives every field the assertions read its own value and turns remember-me on, but leaves
	 * auto-login at its default false, which the first test checks before turning it on.
	 */
	private User user() {
		User user = new User();
		user.setcId(42);
		user.setcLoginName("parent1");
		user.setcPassword("secret");
		user.setcUserRole("4");
		user.setRememberMe(true);
		return user;
	}

	@Test
	public void savedLoginIsRememberedAndLogoutClearsIt() {
		ac.saveLoginInfo(user());
		assertTrue(ac.isLogin());
		assertFalse(ac.isBack());
		assertEquals(42, ac.getLoginUid());
		User saved = ac.getLoginInfo();
		assertEquals("parent1", saved.getcLoginName());
		assertEquals("secret", saved.getcPassword());
		assertEquals("4", saved.getcUserRole());
		assertTrue(saved.isRememberMe());
		assertFalse(saved.isAutoLogin());

		// Only saveRememberMe runs after this change and saveLoginInfo is not called again, so the
		// next assertion shows that saveRememberMe alone stores the auto-login flag.
		saved.setAutoLogin(true);
		ac.saveRememberMe(saved);
		assertTrue(ac.getLoginInfo().isAutoLogin());

		// The cookie is set first so that the last assertion shows Logout empties it, rather than
		// finding it was never set.
		ac.setProperty(AppConfig.CONF_COOKIE, "SID=1");
		ac.Logout();
		assertFalse(ac.isLogin());
		assertTrue(ac.isBack());
		assertEquals(0, ac.getLoginUid());
		assertTrue(StringUtils.isEmpty(ac.getLoginInfo().getcLoginName()));
		assertFalse(ac.getLoginInfo().isRememberMe());
		assertTrue(StringUtils.isEmpty(ac.getProperty(AppConfig.CONF_COOKIE)));
	}

	@Test
	public void cleanAccountAndCleanPwdRemoveOnlyTheirField() {
		ac.saveLoginInfo(user());
		ac.cleanPwd();
		assertTrue(StringUtils.isEmpty(ac.getLoginInfo().getcPassword()));
		assertEquals("parent1", ac.getLoginInfo().getcLoginName());
		// Clearing the account after the password still leaves remember-me true, so neither clean
		// method touches that flag.
		ac.cleanAccount();
		assertTrue(StringUtils.isEmpty(ac.getLoginInfo().getcLoginName()));
		assertTrue(ac.getLoginInfo().isRememberMe());
	}
}
