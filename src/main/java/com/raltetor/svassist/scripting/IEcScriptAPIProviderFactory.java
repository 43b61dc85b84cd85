package com.raltetor.svassist.scripting;

/**
 * Factory that creates script API provider instances.
 */
public interface IEcScriptAPIProviderFactory
{
    Object createAPIProviderInstance();
}
