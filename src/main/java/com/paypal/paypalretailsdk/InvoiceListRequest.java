/*
 * Wraps a JS InvoiceListRequest that holds paging options: a start index, a page size and a flag
 * asking for a total count. Setters write onto impl and getters read back through the engine
 * executor. Missing or JS-null values read as 0 for the integers and false for the flag, never
 * null. A null argument to any of the three setters is unboxed and throws NullPointerException.
 */
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;

import java.util.concurrent.Callable;

public class InvoiceListRequest extends PayPalRetailObject {

	public InvoiceListRequest() {
		super();
		getEngine().getExecutor().run(new Runnable() {
			@Override
			public void run() {
				// Creates the backing JS object with null constructor arguments.
				impl = getEngine().createJsObject("InvoiceListRequest", null);
			}
		});
	}

	InvoiceListRequest(V8Object impl) {
		super(impl);
	}

	/**
	 * Returns null for a Java null or JS undefined value.
	 */
	static InvoiceListRequest wrap(V8Object impl) {
		if (impl == null || impl.isUndefined()) {
			return null;
		}
		return new InvoiceListRequest(impl);
	}

	public Integer getStartIndex() {
		return getEngine().getExecutor().run(new Callable<Integer>() {
			@Override
			public Integer call() {

				int type = impl.getType("startIndex");
				if(type == V8Object.UNDEFINED
						|| type == V8Object.NULL)
				{
					// An unset start index reads as 0, the same as an explicit 0.
					return 0;
				}
				return impl.getInteger("startIndex");
			}
		});
	}

	public void setTotalCountRequired(final Boolean value) {
		getEngine().getExecutor().run(new Runnable() {
			@Override
			public void run() {
				// booleanValue() unboxes the flag before adding it, so passing null fails here
				// inside the executor.
				impl.add("totalCountRequired", value.booleanValue());
			}
		});
	}

	public void setStartIndex(final Integer value) {
		getEngine().getExecutor().run(new Runnable() {
			@Override
			public void run() {
				// The Integer is unboxed to match V8Object.add's int overload, so null fails here
				// as well.
				impl.add("startIndex", value);
			}
		});
	}

	public Integer getPageSize() {
		return getEngine().getExecutor().run(new Callable<Integer>() {
			@Override
			public Integer call() {

				int type = impl.getType("pageSize");
				if(type == V8Object.UNDEFINED
						|| type == V8Object.NULL)
				{
					// An unset page size reads as 0, so a caller cannot tell a missing value from
					// an explicit 0.
					return 0;
				}
				return impl.getInteger("pageSize");
			}
		});
	}

	public void setPageSize(final Integer value) {
		getEngine().getExecutor().run(new Runnable() {
			@Override
			public void run() {
				impl.add("pageSize", value);
			}
		});
	}

	public Boolean getTotalCountRequired() {
		return getEngine().getExecutor().run(new Callable<Boolean>() {
			@Override
			public Boolean call() {

				int type = impl.getType("totalCountRequired");
				if(type == V8Object.UNDEFINED
						|| type == V8Object.NULL)
				{
					// A missing flag reads as false.
					return false;
				}
				return impl.getBoolean("totalCountRequired");
			}
		});
	}

	/*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
	public String toString() {

		// Returns the JSON.stringify form of the request's JS object.
		return getEngine().getExecutor().run(new Callable<String>() {
			public String call() {
				V8Object JSON = getEngine().getJsObject("JSON");
				V8Object receiver = impl;
				return JSON.executeStringFunction("stringify",
						getEngine().createJsArray().push(receiver));
			}
		});
	}
}
