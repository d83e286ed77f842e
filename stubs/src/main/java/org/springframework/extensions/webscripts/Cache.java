// Stand-in for the web script runtime's API: the cache settings handed to a web script.
package org.springframework.extensions.webscripts;

public class Cache
{
}
