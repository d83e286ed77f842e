// Stand-in for the host repository's API: only what this project calls.
package org.alfresco.repo.management.subsystems;

import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * A subsystem: a child context of the context that declares this bean, started on first use from
 * classpath*:alfresco/subsystems/CATEGORY/TYPE/*-context.xml.
 */
public class ChildApplicationContextFactory implements ApplicationContextFactory, ApplicationContextAware
{
    private ApplicationContext parent;
    private ClassPathXmlApplicationContext context;
    private String category;
    private String typeName;
    private List<String> instancePath;

    @Override
    public void setApplicationContext(ApplicationContext parent) throws BeansException
    {
        this.parent = parent;
    }

    /** Accepted for the caller's sake: this stand-in always starts on first use. */
    public void setAutoStart(boolean autoStart)
    {
    }

    public void setCategory(String category)
    {
        this.category = category;
    }

    public void setTypeName(String typeName)
    {
        this.typeName = typeName;
    }

    public String getTypeName()
    {
        return typeName;
    }

    public void setInstancePath(List<String> instancePath)
    {
        this.instancePath = instancePath;
    }

    public List<String> getId()
    {
        return instancePath;
    }

    @Override
    public synchronized ApplicationContext getApplicationContext()
    {
        if (context == null)
        {
            context = new ClassPathXmlApplicationContext(new String[] {
                "classpath*:alfresco/subsystems/" + category + "/" + typeName + "/*-context.xml" }, false, parent);
            context.setId(String.valueOf(instancePath));
            context.refresh();
        }
        return context;
    }
}
