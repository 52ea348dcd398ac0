/*
 * Exposes numeric limits and precisions defined by the JavaScript InvoiceConstants class to Java
 * callers as BigDecimal values. Each static getter runs inside the engine executor, looks up the
 * JS class with getJSClass, calls the JS function of the matching name with the engine's empty
 * argument array, and converts the returned JS object through the engine converter. An undefined
 * JS result becomes null instead of an exception. The getters need no instance. The JS object held
 * by an instance, created by the public constructor or adopted through wrap, is used only by
 * toString.
 */
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8ResultUndefined;

import java.math.BigDecimal;
import java.util.concurrent.Callable;

/**
 * None of the getters cache their result, so every call goes back into the engine and returns
 * whatever the JS class yields at that moment.
 */
public class InvoiceConstants extends PayPalRetailObject {

	/**
	 * Creates a new JS InvoiceConstants with null constructor arguments. As with every engine
	 * access in this class, the assignment to impl is made inside an executor Runnable.
	 */
	public InvoiceConstants() {
		super();
		getEngine().getExecutor().run(new Runnable() {
			@Override
			public void run() {
				impl = getEngine().createJsObject("InvoiceConstants", null);
			}
		});
	}

	/**
	 * Adopts an existing JS object without creating one. The null and undefined guard for this
	 * constructor lives in wrap.
	 */
	InvoiceConstants(V8Object impl) {
		super(impl);
	}

	/**
	 * Turns a missing JS value, whether Java null or JS undefined, into null rather than a wrapper
	 * around nothing. Each other call builds a new wrapper, so two wrappers can refer to the same
	 * V8Object.
	 */
	static InvoiceConstants wrap(V8Object impl) {
		if (impl == null || impl.isUndefined()) {
			return null;
		}
		return new InvoiceConstants(impl);
	}

	/**
	 * Resolves the InvoiceConstants JS class itself rather than this.impl, which is why it can be
	 * static. It returns null when the JS function yields undefined, and otherwise returns the
	 * converter's BigDecimal for the returned object.
	 */
	public static BigDecimal getTaxRateDecimalPrecision() {
		return getEngine().getExecutor().run(new Callable<BigDecimal>() {
			@Override
			public BigDecimal call() {

				V8Array args = getEngine().getEmptyArray();
				V8Object impl = getEngine().getJSClass("InvoiceConstants");
				V8Object result;
				try {
					// V8ResultUndefined from executeObjectFunction is caught here and reported as
					// a null return instead of being passed on to the caller.
					result = impl.executeObjectFunction("taxRateDecimalPrecision", args);
				} catch (V8ResultUndefined e) {
					return null;
				}
				// The result is read as a JS object and handed to the converter, which produces
				// the BigDecimal. It is not read with a numeric getter.
				return getEngine().getConverter().asNativeDecimal(result);
			}
		});
	}

	/**
	 * Follows the same lookup, call and convert sequence as getTaxRateDecimalPrecision, and
	 * likewise returns null on an undefined result.
	 */
	public static BigDecimal getDiscountPercentageDecimalPrecision() {
		return getEngine().getExecutor().run(new Callable<BigDecimal>() {
			@Override
			public BigDecimal call() {

				V8Array args = getEngine().getEmptyArray();
				V8Object impl = getEngine().getJSClass("InvoiceConstants");
				V8Object result;
				try {
					result = impl.executeObjectFunction("discountPercentageDecimalPrecision", args);
				} catch (V8ResultUndefined e) {
					return null;
				}
				return getEngine().getConverter().asNativeDecimal(result);
			}
		});
	}

	/**
	 * The length limits are returned as BigDecimal like every getter here. A caller that needs an
	 * int must convert the value and also handle null.
	 */
	public static BigDecimal getInvoiceNumberMaxLength() {
		return getEngine().getExecutor().run(new Callable<BigDecimal>() {
			@Override
			public BigDecimal call() {

				V8Array args = getEngine().getEmptyArray();
				V8Object impl = getEngine().getJSClass("InvoiceConstants");
				V8Object result;
				try {
					result = impl.executeObjectFunction("invoiceNumberMaxLength", args);
				} catch (V8ResultUndefined e) {
					return null;
				}
				return getEngine().getConverter().asNativeDecimal(result);
			}
		});
	}

	/**
	 * Same pattern as the other limits. The value comes from the JS function call, not from a Java
	 * constant.
	 */
	public static BigDecimal getInvoiceTermsMaxLength() {
		return getEngine().getExecutor().run(new Callable<BigDecimal>() {
			@Override
			public BigDecimal call() {

				V8Array args = getEngine().getEmptyArray();
				V8Object impl = getEngine().getJSClass("InvoiceConstants");
				V8Object result;
				try {
					result = impl.executeObjectFunction("invoiceTermsMaxLength", args);
				} catch (V8ResultUndefined e) {
					return null;
				}
				return getEngine().getConverter().asNativeDecimal(result);
			}
		});
	}

	/**
	 * Same pattern. Null means the JS function returned undefined.
	 */
	public static BigDecimal getInvoiceNoteMaxLength() {
		return getEngine().getExecutor().run(new Callable<BigDecimal>() {
			@Override
			public BigDecimal call() {

				V8Array args = getEngine().getEmptyArray();
				V8Object impl = getEngine().getJSClass("InvoiceConstants");
				V8Object result;
				try {
					result = impl.executeObjectFunction("invoiceNoteMaxLength", args);
				} catch (V8ResultUndefined e) {
					return null;
				}
				return getEngine().getConverter().asNativeDecimal(result);
			}
		});
	}

	public static BigDecimal getInvoiceMerchantMemoMaxLength() {
		return getEngine().getExecutor().run(new Callable<BigDecimal>() {
			@Override
			public BigDecimal call() {

				V8Array args = getEngine().getEmptyArray();
				V8Object impl = getEngine().getJSClass("InvoiceConstants");
				V8Object result;
				try {
					result = impl.executeObjectFunction("invoiceMerchantMemoMaxLength", args);
				} catch (V8ResultUndefined e) {
					return null;
				}
				return getEngine().getConverter().asNativeDecimal(result);
			}
		});
	}

	public static BigDecimal getInvoiceReferenceMaxLength() {
		return getEngine().getExecutor().run(new Callable<BigDecimal>() {
			@Override
			public BigDecimal call() {

				V8Array args = getEngine().getEmptyArray();
				V8Object impl = getEngine().getJSClass("InvoiceConstants");
				V8Object result;
				try {
					result = impl.executeObjectFunction("invoiceReferenceMaxLength", args);
				} catch (V8ResultUndefined e) {
					return null;
				}
				return getEngine().getConverter().asNativeDecimal(result);
			}
		});
	}

	/**
	 * Quantity precision follows the same pattern as the tax and discount precision getters.
	 */
	public static BigDecimal getItemQuantityDecimalPrecision() {
		return getEngine().getExecutor().run(new Callable<BigDecimal>() {
			@Override
			public BigDecimal call() {

				V8Array args = getEngine().getEmptyArray();
				V8Object impl = getEngine().getJSClass("InvoiceConstants");
				V8Object result;
				try {
					result = impl.executeObjectFunction("itemQuantityDecimalPrecision", args);
				} catch (V8ResultUndefined e) {
					return null;
				}
				return getEngine().getConverter().asNativeDecimal(result);
			}
		});
	}

	/**
	 * Together with getItemQuantityMin this gives the quantity range, and either end may be null
	 * if JS returns undefined.
	 */
	public static BigDecimal getItemQuantityMax() {
		return getEngine().getExecutor().run(new Callable<BigDecimal>() {
			@Override
			public BigDecimal call() {

				V8Array args = getEngine().getEmptyArray();
				V8Object impl = getEngine().getJSClass("InvoiceConstants");
				V8Object result;
				try {
					result = impl.executeObjectFunction("itemQuantityMax", args);
				} catch (V8ResultUndefined e) {
					return null;
				}
				return getEngine().getConverter().asNativeDecimal(result);
			}
		});
	}

	public static BigDecimal getItemQuantityMin() {
		return getEngine().getExecutor().run(new Callable<BigDecimal>() {
			@Override
			public BigDecimal call() {

				V8Array args = getEngine().getEmptyArray();
				V8Object impl = getEngine().getJSClass("InvoiceConstants");
				V8Object result;
				try {
					result = impl.executeObjectFunction("itemQuantityMin", args);
				} catch (V8ResultUndefined e) {
					return null;
				}
				return getEngine().getConverter().asNativeDecimal(result);
			}
		});
	}

	public static BigDecimal getItemNameMaxLength() {
		return getEngine().getExecutor().run(new Callable<BigDecimal>() {
			@Override
			public BigDecimal call() {

				V8Array args = getEngine().getEmptyArray();
				V8Object impl = getEngine().getJSClass("InvoiceConstants");
				V8Object result;
				try {
					result = impl.executeObjectFunction("itemNameMaxLength", args);
				} catch (V8ResultUndefined e) {
					return null;
				}
				return getEngine().getConverter().asNativeDecimal(result);
			}
		});
	}

	public static BigDecimal getItemDescriptionMaxLength() {
		return getEngine().getExecutor().run(new Callable<BigDecimal>() {
			@Override
			public BigDecimal call() {

				V8Array args = getEngine().getEmptyArray();
				V8Object impl = getEngine().getJSClass("InvoiceConstants");
				V8Object result;
				try {
					result = impl.executeObjectFunction("itemDescriptionMaxLength", args);
				} catch (V8ResultUndefined e) {
					return null;
				}
				return getEngine().getConverter().asNativeDecimal(result);
			}
		});
	}

	/**
	 * Maximum item price is fetched and converted the same way as the other limits.
	 */
	public static BigDecimal getItemPriceMax() {
		return getEngine().getExecutor().run(new Callable<BigDecimal>() {
			@Override
			public BigDecimal call() {

				V8Array args = getEngine().getEmptyArray();
				V8Object impl = getEngine().getJSClass("InvoiceConstants");
				V8Object result;
				try {
					result = impl.executeObjectFunction("itemPriceMax", args);
				} catch (V8ResultUndefined e) {
					return null;
				}
				return getEngine().getConverter().asNativeDecimal(result);
			}
		});
	}

	/**
	 * Same pattern as getTaxRateDecimalPrecision, returning null on an undefined result.
	 */
	public static BigDecimal getTaxRateMaxValue() {
		return getEngine().getExecutor().run(new Callable<BigDecimal>() {
			@Override
			public BigDecimal call() {

				V8Array args = getEngine().getEmptyArray();
				V8Object impl = getEngine().getJSClass("InvoiceConstants");
				V8Object result;
				try {
					result = impl.executeObjectFunction("taxRateMaxValue", args);
				} catch (V8ResultUndefined e) {
					return null;
				}
				return getEngine().getConverter().asNativeDecimal(result);
			}
		});
	}

	/*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
	public String toString() {

		// Serializes impl by calling the engine's JSON.stringify with impl as the single element
		// of the argument array. The output is the JS object's JSON form, not a dump of Java
		// fields.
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
