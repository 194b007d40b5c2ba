package com.sydedor.shopping.controllers;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.sydedor.engine.android.activities.DataLinkActivity;
import com.sydedor.engine.android.controllers.BaseController;

/**
 * Controller of a list filtered by a text; the first filter comes from the intent extra FILTER.
 */
public abstract class BaseFilterController<M, H extends OrmLiteSqliteOpenHelper> extends BaseController<M, H> {
	public static final String FILTER = "com.sydedor.shopping.controllers.BaseFilterController.filter";

	private String filter;

	public BaseFilterController(DataLinkActivity<H> activity) {
		super(activity);
		filter = activity.getIntent().getStringExtra(FILTER);
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}
}
