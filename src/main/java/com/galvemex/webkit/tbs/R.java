package com.galvemex.webkit.tbs;

public final class R
{
}
