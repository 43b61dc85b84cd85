/*
 * Builds a bridge as a new ScriptEvaluator, registers the given provider entries on it and returns
 * it.
 */
package com.raltetor.svassist.scripting.bridge;

import com.raltetor.svassist.scripting.engine.ScriptEvaluator;

import java.util.List;

public class ScriptBridgeFactory {
    public enum BridgeKind {
        TCL
    }

    public static ScriptBridge createBridge(final BridgeKind kind, final List<ProviderEntry> providers) {
        final ScriptBridge bridge = new ScriptEvaluator();
        bridge.register(providers);
        return bridge;
    }
}
