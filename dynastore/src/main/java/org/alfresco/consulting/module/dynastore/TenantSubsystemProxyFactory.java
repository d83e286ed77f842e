package org.alfresco.consulting.module.dynastore;

import java.lang.reflect.InvocationTargetException;

import org.alfresco.repo.management.subsystems.ApplicationContextFactory;
import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.aop.framework.ProxyFactoryBean;

/**
 * Makes a proxy that forwards every call to the bean of the source name in the subsystem's
 * application context. The bean is looked up on each call, and what it throws is thrown as is.
 */
public class TenantSubsystemProxyFactory extends ProxyFactoryBean {
    private static final long serialVersionUID = 1L;

    private ApplicationContextFactory sourceApplicationContextFactory;
    private String sourceBeanName;

    public TenantSubsystemProxyFactory() {
        addAdvice(new MethodInterceptor() {
            @Override
            public Object invoke(MethodInvocation mi) throws Throwable {
                Object bean = sourceApplicationContextFactory.getApplicationContext().getBean(sourceBeanName);
                try {
                    return mi.getMethod().invoke(bean, mi.getArguments());
                } catch (InvocationTargetException ite) {
                    throw ite.getTargetException(); }
            }
        });
    }

    public void setSourceApplicationContextFactory(ApplicationContextFactory sourceApplicationContextFactory) {
        this.sourceApplicationContextFactory = sourceApplicationContextFactory; }
    public void setSourceBeanName(String sourceBeanName) { this.sourceBeanName = sourceBeanName; }
}
