/*
 * Declares generic save, delete, primary-key lookup and index-query operations for any mapped item
 * type.
 */
package com.zentatia.ebus.service.dao;

import java.util.List;

public interface Dao {

	public <T> T saveOrUpdate(T table);
	public <T> T delete(T table);
	public <T> T findByPrimaryKey (Class<T> table, String key);
	public <T> List<T> findBySecondaryIndex (Class<T> table, String key, String value);
	
}
