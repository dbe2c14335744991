package com.badlogic.gdx.jnigen;

// Synthetic class
public class AndroidNdkScriptGenerator_$$ExternalSynthetic0 {
}
