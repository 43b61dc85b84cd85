/*
 * Engine-facing contract behind ScriptHost, which builds one through ScriptBridgeFactory from the
 * providers ScriptRegistry loads and forwards evaluation, variables and queries to it.
 */
package com.raltetor.svassist.scripting.bridge;

import java.io.File;
import java.util.List;

public interface ScriptBridge {
    public String getAvailableCommands();
    public Object evaluate(final String script);
    public Object evaluateFile(final File file);
    public void setVariable(final String name, final Object value);
    /**
     * ScriptRegistry.loadProviders builds such lists, logging and skipping configuration elements
     * whose ProviderEntry constructor threw.
     */
    public void register(final List<ProviderEntry> providerEntries);
    public List<ScriptRegistry.ProviderInfo> getProviderInfos();
}
