/*
 * Creates a new HelpScriptApis on each createAPIProviderInstance call. It also keeps a static
 * initialized flag, which the class initializer sets to true.
 */
package com.raltetor.svassist.scripting.api;

import com.raltetor.svassist.scripting.help.HelpScriptApis;
import com.raltetor.svassist.scripting.IEcScriptAPIProviderFactory;

public class EcScriptAPIFactory implements IEcScriptAPIProviderFactory
{
    private static boolean initialized = false;
    static {
        if (EcScriptAPIFactory.needsInitialization()) {
            EcScriptAPIFactory.setInitialized(true);
        };
    }

    @Override
    public Object createAPIProviderInstance()
    {
        return new HelpScriptApis();
    }

    public static void setInitialized(boolean init) {
        initialized = init;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Returns true exactly when the flag is false. The static block calls this once at class load
     * and then sets the flag.
     */
    public static boolean needsInitialization() {
        if ( isInitialized() ) {
            return false;
        }
        return true;
    }
}
