/*
 * Runs a subclass's request handling inside a retrying Alfresco transaction and gives subclasses
 * shared helpers for reading request parameters. Spring calls afterPropertiesSet once injection is
 * done. It runs validate (the serviceRegistry check, then the subclass's _validate hook), takes
 * the retrying transaction helper from the registry, copies the readonly flag onto it, and then
 * runs the _afterPropertiesSet hook. For each request, executeImpl wraps the abstract execute(req)
 * in a callback and runs it through that helper. The parameter helpers look in the URL template
 * variables first and then in the request parameters.
 */
package org.alfresco.consulting.module.dynastore.webscript;

import java.util.Map;

import org.alfresco.repo.transaction.RetryingTransactionHelper;
import org.alfresco.repo.transaction.RetryingTransactionHelper.RetryingTransactionCallback;
import org.alfresco.service.ServiceRegistry;
import org.alfresco.util.PropertyCheck;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.extensions.webscripts.Cache;
import org.springframework.extensions.webscripts.DeclarativeWebScript;
import org.springframework.extensions.webscripts.Status;
import org.springframework.extensions.webscripts.WebScriptRequest;

public abstract class AbstractModuleWebScript extends DeclarativeWebScript
                                              implements InitializingBean
{
    private ServiceRegistry      serviceRegistry;
    /**
     * Defaults to false. It must be set before afterPropertiesSet, because the helper's read-only
     * flag is copied from it there.
     */
    private boolean              readonly = false;
    private RetryingTransactionHelper txhelper;


    public void setServiceRegistry(ServiceRegistry serviceRegistry)
    {
        this.serviceRegistry = serviceRegistry;
    }

    protected ServiceRegistry getServiceRegistry()
    {
        return serviceRegistry;
    }

    public void setReadonly(boolean readonly)
    {
        this.readonly = readonly;
    }

    protected boolean isReadonly()
    {
        return this.readonly;
    }


    /**
     * This method is final so subclasses cannot skip validation. Validation runs first, so a
     * missing serviceRegistry fails the property check before getServiceRegistry() is used.
     */
    @Override
    public final void afterPropertiesSet() throws Exception
    {
        validate();
        txhelper = getServiceRegistry().getTransactionService().getRetryingTransactionHelper();
        txhelper.setReadOnly(isReadonly());
        _afterPropertiesSet();
    }

    /**
     * Hook that runs last, after txhelper has been set up.
     */
    public void _afterPropertiesSet() throws Exception {}

    public final void validate()
    {
        PropertyCheck.mandatory(this,"serviceRegistry",serviceRegistry);
        _validate();
    }

    /**
     * Hook for a subclass's own mandatory-property checks. It runs after the serviceRegistry
     * check.
     */
    public void _validate() {}

    @Override
    protected final Map<String,Object> executeImpl(final WebScriptRequest req,
                                                   Status status,
                                                   Cache cache)
    {
        Logger logger = LogManager.getLogger(getClass());
        if (logger.isTraceEnabled())
        {
            logger.trace("executeImpl(): "+req.getServicePath()+"?"+req.getQueryString());
        }

        // The helper can call this callback again when it retries the transaction, so execute must
        // tolerate running more than once.
        RetryingTransactionCallback<Map<String,Object>> rtcallback = new RetryingTransactionCallback<Map<String,Object>>()
        {
            @Override
            public Map<String, Object> execute() throws Exception
            {
                return AbstractModuleWebScript.this.execute(req);
            }
        };

        // The returned map becomes the model for the web script's template.
        return txhelper.doInTransaction(rtcallback, isReadonly());
    }

    abstract protected Map<String,Object> execute(WebScriptRequest req) throws Exception;


    /**
     * A template variable takes precedence over a query parameter. Both are trimmed to null, so a
     * blank value counts as missing. For example, a template value of " " with ?jobId=abc gives
     * "abc", and a blank or absent value in both places throws IllegalArgumentException.
     */
    protected String getRequiredParameter(WebScriptRequest req, String param)
    {
        String value;

        value = StringUtils.trimToNull(req.getServiceMatch().getTemplateVars().get(param));
        if (value == null)
        {
            value = StringUtils.trimToNull(req.getParameter(param));
            if (value == null) {
                throw new IllegalArgumentException("A '"+param+"' parameter is required");
            }
        }

        return value;
    }

    /**
     * Uses the same lookup without the failure, so it returns null when the value is blank or
     * absent in both places.
     */
    protected String getOptionalParameter(WebScriptRequest req, String param)
    {
        String value;

        value = StringUtils.trimToNull(req.getServiceMatch().getTemplateVars().get(param));
        if (value == null)
        {
            value = StringUtils.trimToNull(req.getParameter(param));
        }

        return value;
    }

}
