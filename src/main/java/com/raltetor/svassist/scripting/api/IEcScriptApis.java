/*
 * Declares a single script command, help, tagged as a global procedure in the ::Application
 * namespace.
 */
package com.raltetor.svassist.scripting.api;

import com.raltetor.svassist.scripting.EcScriptingAnnotations;

public interface IEcScriptApis
{
    @EcScriptingAnnotations.EcGlobalProc
    @EcScriptingAnnotations.EcMethodNamespace(value="::Application")
    public void help();

}
