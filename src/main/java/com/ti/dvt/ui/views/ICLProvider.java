package com.ti.dvt.ui.views;

/**
 * Supplies a class loader held by the implementation.
 */
public interface ICLProvider
{
	/**
	 * get
	 * 
	 * @return ClassLoader maintained by CL Provider
	 */
	public ClassLoader get();
}
