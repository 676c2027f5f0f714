/*
 * Holds a resource supplied in place of a network load: its MIME type, character set and the
 * stream its body is read from.
 */
package com.galvemex.webkit.entity;

import java.io.InputStream;

public class ResResponse
{
	private String m_mimeType;
	private String m_charSet;
	private InputStream m_input;
	
	public ResResponse( String mimeType, String charSet, InputStream input )
	{
		m_mimeType = mimeType;
		m_charSet = charSet;
		m_input = input;
	}
	
	public String getMime() 
	{
		return m_mimeType;	
	}
	
	public String getCharSet() 
	{
		return m_charSet;
	}
	
	public InputStream getInput() 
	{
		return m_input;
	}
}
