/*
 * Wraps a JS InvoiceCustomAmount object that carries a label string and an amount. Setters write
 * properties onto impl through the engine executor, and getters read them back, returning null
 * when a property is JS undefined or null. The amount crosses between languages through the
 * converter, with asJsDecimal on the way in and asNativeDecimal on the way out.
 */
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;

import java.math.BigDecimal;
import java.util.concurrent.Callable;

public class InvoiceCustomAmount extends PayPalRetailObject {

	public InvoiceCustomAmount() {
		super();
		getEngine().getExecutor().run(new Runnable() {
			@Override
			public void run() {
				// Creates the backing JS object with null constructor arguments inside the
				// executor.
				impl = getEngine().createJsObject("InvoiceCustomAmount", null);
			}
		});
	}

	InvoiceCustomAmount(V8Object impl) {
		super(impl);
	}

	/**
	 * Returns null for a Java null or JS undefined value, and otherwise a new wrapper over the
	 * given object.
	 */
	static InvoiceCustomAmount wrap(V8Object impl) {
		if (impl == null || impl.isUndefined()) {
			return null;
		}
		return new InvoiceCustomAmount(impl);
	}

	public String getLabel() {
		return getEngine().getExecutor().run(new Callable<String>() {
			@Override
			public String call() {

				// Checks the property's type before reading it, so that an unset or null label
				// comes back as Java null instead of going through getString.
				int type = impl.getType("label");
				if(type == V8Object.UNDEFINED
						|| type == V8Object.NULL)
				{
					return null;
				}
				return impl.getString("label");
			}
		});
	}

	public void setLabel(final String value) {
		getEngine().getExecutor().run(new Runnable() {
			@Override
			public void run() {
				impl.add("label", value);
			}
		});
	}

	public void setAmount(final BigDecimal value) {
		getEngine().getExecutor().run(new Runnable() {
			@Override
			public void run() {
				// The amount is stored as whatever asJsDecimal produces. getAmount reads it back
				// with getObject, so both sides must agree on that representation.
				impl.add("amount", getEngine().getConverter().asJsDecimal(value));
			}
		});
	}

	public BigDecimal getAmount() {
		return getEngine().getExecutor().run(new Callable<BigDecimal>() {
			@Override
			public BigDecimal call() {

				int type = impl.getType("amount");
				if(type == V8Object.UNDEFINED
						|| type == V8Object.NULL)
				{
					return null;
				}
				// Reached only when the property is neither undefined nor null, and the value is
				// then read as an object for the converter.
				V8Object object = impl.getObject("amount");
				return getEngine().getConverter().asNativeDecimal(object);
			}
		});
	}

	/*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
	public String toString() {

		// Returns the JSON.stringify output of the backing JS object, computed inside the
		// executor.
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
