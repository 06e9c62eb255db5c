/*
 * Builds a stateless Shiro filter that logs each request's subject in from its token header. The
 * realm finds the user by token and sets the MhUserEntity as the principal, so later code can read
 * the user from the subject. Sessions are not stored, so nothing carries over between requests,
 * and each request looks its token up again.
 */
package com.sellano.h5server.config;

import com.sellano.db.entity.MhUserEntity;
import com.sellano.db.mapper.MhUserMapper;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.mgt.DefaultSubjectDAO;
import org.apache.shiro.realm.AuthenticatingRealm;
import org.apache.shiro.spring.web.ShiroFilterFactoryBean;
import org.apache.shiro.web.mgt.DefaultWebSecurityManager;
import org.apache.shiro.web.mgt.DefaultWebSessionStorageEvaluator;
import org.apache.shiro.web.servlet.AdviceFilter;
import org.apache.shiro.web.util.WebUtils;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Logs each request's subject in by its token header; every route stays open without one.
 */
@Configuration
public class ShiroConfig {

	@Bean
	public ShiroFilterFactoryBean shiroFilter(final MhUserMapper userMapper) {
		// The realm's default credential matcher compares the credentials; both sides are the
		// token itself, so a user found by token always matches.
		DefaultWebSecurityManager securityManager = new DefaultWebSecurityManager(new AuthenticatingRealm() {
			@Override
			protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) {
				MhUserEntity user = userMapper.queryByToken((String) token.getPrincipal());
				// Returning null for an unknown token makes login throw, and the filter catches
				// that exception.
				return user == null ? null : new SimpleAuthenticationInfo(user, token.getCredentials(), getName());
			}
		});
		DefaultWebSessionStorageEvaluator evaluator = new DefaultWebSessionStorageEvaluator();
		// With session storage off, the logged-in subject is not saved to a session, so no session
		// ties requests together.
		evaluator.setSessionStorageEnabled(false);
		((DefaultSubjectDAO) securityManager.getSubjectDAO()).setSessionStorageEvaluator(evaluator);
		ShiroFilterFactoryBean factory = new ShiroFilterFactoryBean();
		factory.setSecurityManager(securityManager);
		// Registered under the name token so that the chain map can refer to it.
		factory.getFilters().put("token", new AdviceFilter() {
			@Override
			protected boolean preHandle(ServletRequest request, ServletResponse response) {
				// A blank or missing header skips login, and the request continues without a user.
				String token = WebUtils.toHttp(request).getHeader("token");
				if (StringUtils.isNotBlank(token)) {
					try {
						SecurityUtils.getSubject().login(new UsernamePasswordToken(token, token));
					} catch (AuthenticationException e) {
						// an unknown token leaves the request without a user
					}
				}
				// Returning true lets the chain continue whether or not login succeeded.
				return true;
			}
		});
		// Every path goes through the token filter.
		factory.getFilterChainDefinitionMap().put("/**", "token");
		return factory;
	}
}
