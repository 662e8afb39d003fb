/*
 * Checks a user's password against an LDAP directory by binding as that user with simple
 * authentication; a bind that does not throw counts as success. When an admin DN is given, it
 * first binds as the admin and searches the subtree under baseDN for CN equal to the user name to
 * find the user's full DN. Without an admin DN, the user string itself is used as the DN. Failures
 * print stack traces and yield false or an empty DN rather than throwing.
 */
package com.jaltatec.eai.service.dal;

import java.util.Hashtable;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

public class ADCheckUtil {
	// 连接控制
	private final static Control[] connCtls = null;

	public static void main(String[] args) {
		String ldapHost = "ldap://ldap.example:389/";
		String baseDN = "OU=DEPT,OU=组织机构,DC=company,DC=example";
		String adminDN = "OU=AdminService";
		String adminUser = "admin.user";
		String adminPass = "<ADMIN_PASSWORD>";
		String user = "sample.user";
		String password = "<PASSWORD>";
		// Prints only on success; a failed check produces no output.
		if (ADCheckUtil.authenricate(ldapHost, baseDN, adminDN, adminUser, adminPass, user, password)) {
			System.out.println("该用户认证成功");
		}
		;
	}

	public static boolean authenricate(String ldapHost, String baseDN, String adminDN, String adminUser,
			String adminPass, String user, String password) {
		boolean valid = false;
		// 空密码会被LDAP当作匿名绑定而通过，必须拒绝
		if (password == null || password.isEmpty()) {
			return false;
		}
		String userDN = null;
		// With no admin DN no search happens, so user must already be a full DN such as
		// "CN=sample.user,OU=DEPT,...".
		if (adminDN == null || "".equals(adminDN)) {
			userDN = user;
		} else {
			userDN = getUserDN(ldapHost, baseDN, adminDN, adminUser, adminPass, user);
		}
		// getUserDN returns "" when the admin bind fails or the search throws, and this rejects
		// that case.
		if (userDN == null || userDN.trim().equals("")) {
			return false;
		}
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, ldapHost);
		env.put(Context.SECURITY_AUTHENTICATION, "simple"); // LDAP访问安全级别(none,simple,strong),不写的话默认为"simple"
		env.put(Context.SECURITY_PRINCIPAL, userDN); // AD User
		env.put(Context.SECURITY_CREDENTIALS, password); // AD Password
		// 初始化上下文
		LdapContext ldapCtx = null;
		try {
			// Constructing the context performs the bind itself, so reaching the next line means
			// the credentials were accepted.
			ldapCtx = new InitialLdapContext(env, connCtls);
			if (ldapCtx != null) {
				valid = true;
				// The context only proves the bind worked and is closed at once.
				ldapCtx.close();
			}
		} catch (AuthenticationException e) {
			// 验证失败
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any exception during the bind leaves valid false.
		return valid;
	}

	/**
	 * Builds the admin principal as CN=adminUser,adminDN,baseDN, for example
	 * "CN=admin.user,OU=AdminService,OU=DEPT,...". Returns null if the bind fails; on success the
	 * caller must close the context.
	 */
	private static LdapContext getLDAPConnect(String ldapHost, String baseDN, String adminDN, String adminUser,
			String adminPass) {
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, ldapHost);
		env.put(Context.SECURITY_AUTHENTICATION, "simple"); // LDAP访问安全级别(none,simple,strong),不写的话默认为"simple"
		String adminPri = "CN=" + adminUser + "," + adminDN + "," + baseDN;
		env.put(Context.SECURITY_PRINCIPAL, adminPri); // AD User
		env.put(Context.SECURITY_CREDENTIALS, adminPass); // AD Password

		// 初始化上下文
		LdapContext ldapCtx = null;
		try {
			// 连接
			ldapCtx = new InitialLdapContext(env, connCtls);
			System.out.println("LDAP连接成功");
			return ldapCtx;
		} catch (AuthenticationException e) {
			// 验证失败
			System.out.println("LDAP连接失败：");
			e.printStackTrace();

		} catch (

		Exception e) {
			System.out.println("LDAP连接出错：");
			e.printStackTrace();
		}
		// Reached only after an exception, so ldapCtx is still null here.
		return ldapCtx;
	}

	/**
	 * Returns "" if the admin connection fails or the search throws, the unchanged user name if
	 * nothing matches, and otherwise the first match's name joined with baseDN.
	 */
	private static String getUserDN(String ldapHost, String baseDN, String adminDN, String adminUser, String adminPass,
			String user) {
		// 搜索结果
		String userDN = "";
		// 管理员连接
		LdapContext ldapCtx = getLDAPConnect(ldapHost, baseDN, adminDN, adminUser, adminPass);
		if (ldapCtx == null) {
			return userDN;
		}
		try {
			SearchControls constraints = new SearchControls();
			// 设置搜索范围
			constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
			// 创建搜索过滤器，用户名作为参数传入以防过滤器注入
			String filter = "CN={0}";
			// 根据设置的域节点、过滤器类和搜索控制器搜索LDAP得到结果
			NamingEnumeration<SearchResult> en = ldapCtx.search(baseDN, filter, new Object[] { user }, constraints);
			if (en != null && en.hasMoreElements()) {
				while (en != null && en.hasMoreElements()) {
					// maybe more than one element
					Object obj = en.nextElement();

					if (obj instanceof SearchResult) {
						SearchResult si = (SearchResult) obj;

						// getName is relative to the search base, so baseDN is appended to form
						// the full DN used in the user bind.
						userDN += si.getName();
						userDN += "," + baseDN;
						// Only the first SearchResult is used even when several entries share the
						// CN.
						break;
					} else {
						System.out.println(obj);
					}
				}

			} else {
				// With no match, the raw user name is passed on as the DN, and the later bind
				// decides.
				userDN = user;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the admin context on both the success and the exception path.
			if (ldapCtx != null) {
				try {
					ldapCtx.close();
				} catch (NamingException e) {
					e.printStackTrace();
				}
			}
		}
		return userDN;
	}

}
