// Stand-in for the host repository's API: the base of objects that the host hands to scripts.
package org.alfresco.repo.jscript;

public abstract class BaseScopableProcessorExtension
{
}
