/*
 * Checks that app start-up under Robolectric ends on the login screen and has already stored the
 * anychat_server parameter, read back through MyDataUtil.getConfig.
 */
package com.belnelia.docstudiopatient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.belnelia.docstudiopatient.utils.MyDataUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void welcomeStoresSystemParametersThenOpensLogin() {
		MyLoginActivity login = AppStart.run();
		assertNotNull(login.findViewById(R.id.btn_login));
		assertEquals("127.0.0.1", MyDataUtil.getConfig(login, "anychat_server"));
	}
}
