// Stand-in for the web script runtime's API: only what this project calls.
package org.springframework.extensions.webscripts;

public interface WebScriptRequest
{
    String getServicePath();

    String getQueryString();

    Match getServiceMatch();

    String getParameter(String name);
}
