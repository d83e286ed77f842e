// Stand-in for the web script runtime's API: the response status handed to a web script.
package org.springframework.extensions.webscripts;

public class Status
{
}
