// Stand-in for the web script runtime's API: only what this project calls.
package org.springframework.extensions.webscripts;

import java.util.Map;

/** The values that a request's path gave the {name} variables of the web script's url. */
public class Match
{
    private final Map<String, String> templateVars;

    public Match(Map<String, String> templateVars)
    {
        this.templateVars = templateVars;
    }

    public Map<String, String> getTemplateVars()
    {
        return templateVars;
    }
}
