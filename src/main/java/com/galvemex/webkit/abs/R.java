package com.galvemex.webkit.abs;

public final class R
{
}
