package com.ti.dvt.ui.views;

/**
 * Maps a model set ID to its loaded view model.
 */
public interface IModelResolver
{
	/**
	 * Resolve the model set that is identified by the given model set id.
	 * 
	 * @param modelSetID
	 *            ID for model set
	 * @return model set
	 */
	public IViewModel resolveViewModel(String modelSetID);
}
