package com.pridevio.game;

/**
 * Handed in by Unity's C# through SetProxy: every DoCallBack reaches the game through it.
 */
public interface CSharpProxy {
    /**
     * funcName names the callback the game receives; jsonStr carries its data as text.
     */
    void Proxy(String funcName, String jsonStr);
}
