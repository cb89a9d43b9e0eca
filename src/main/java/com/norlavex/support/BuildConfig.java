package com.norlavex.support;

/** The support module's build class; its package is the module's namespace. */
public final class BuildConfig {
}
