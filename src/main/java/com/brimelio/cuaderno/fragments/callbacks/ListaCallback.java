package com.brimelio.cuaderno.fragments.callbacks;

import java.util.List;

/**
 * Host operations for a plain list screen, addressed by row.
 */
public interface ListaCallback extends BaseCallback
{
	void setLoading(boolean loading);

	void selectIndex(int row);
	
	void removeIndex(int row);

	List getLista();
}
