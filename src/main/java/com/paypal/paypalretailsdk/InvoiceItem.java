/*
 * Wraps a JS InvoiceItem line item and exposes its properties and a few JS methods to Java. Every
 * access runs through the engine executor. String properties are read with getString, while
 * decimals and dates are read as JS objects and converted with the engine converter. Setters
 * convert decimals with asJsDecimal and dates with asJsDate before adding them to impl. Missing
 * properties read as null, except itemId, which reads as 0. The methods isEqualToItem, duplicate
 * and discountAmountForDisplay call the same-named JS functions on this item's own impl and map an
 * undefined result to null.
 */
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8ResultUndefined;

import java.math.BigDecimal;
import java.util.Date;
import java.util.concurrent.Callable;

public class InvoiceItem extends PayPalRetailObject {

	/**
	 * Creates no JS object and leaves impl to super(), so a usable item comes from wrap or from a
	 * subclass.
	 */
	protected InvoiceItem() {
		super();
	}

	InvoiceItem(V8Object impl) {
		super(impl);
	}

	/**
	 * A null or JS-undefined value gives null instead of a wrapper.
	 */
	static InvoiceItem wrap(V8Object impl) {
		if (impl == null || impl.isUndefined()) {
			return null;
		}
		return new InvoiceItem(impl);
	}

	/**
	 * The comparison is done by the JS isEqualToItem function. The Boolean is null when JS returns
	 * undefined, so a caller that unboxes it must handle that case.
	 */
	public Boolean isEqualToItem(final InvoiceItem otherItem) {
		return getEngine().getExecutor().run(new Callable<Boolean>() {
			@Override
			public Boolean call() {

				// The other item is converted to its JS form with asJs and passed as the single
				// argument.
				V8Array args = getEngine().createJsArray().push(
						getEngine().getConverter().asJs(otherItem)
				);
				// Binds the outer item's impl to a local of the same name, which makes it clear
				// the call targets this item and not the argument.
				V8Object impl = InvoiceItem.this.impl;
				boolean result;
				try {
					result = impl.executeBooleanFunction("isEqualToItem", args);
				} catch (V8ResultUndefined e) {
					return null;
				}
				return result;
			}
		});
	}

	public String getName() {
		return getEngine().getExecutor().run(new Callable<String>() {
			@Override
			public String call() {

				int type = impl.getType("name");
				if(type == V8Object.UNDEFINED
						|| type == V8Object.NULL)
				{
					return null;
				}
				return impl.getString("name");
			}
		});
	}

	public void setName(final String value) {
		getEngine().getExecutor().run(new Runnable() {
			@Override
			public void run() {
				impl.add("name", value);
			}
		});
	}

	/**
	 * The quantity is converted with asJsDecimal. getQuantity reverses this with asNativeDecimal
	 * on the stored object.
	 */
	public void setQuantity(final BigDecimal value) {
		getEngine().getExecutor().run(new Runnable() {
			@Override
			public void run() {
				impl.add("quantity", getEngine().getConverter().asJsDecimal(value));
			}
		});
	}

	public void setDate(final Date value) {
		getEngine().getExecutor().run(new Runnable() {
			@Override
			public void run() {
				// Dates are stored through asJsDate and read back in getDate with asNativeDate.
				impl.add("date", getEngine().getConverter().asJsDate(value));
			}
		});
	}

	public String getItemDescription() {
		return getEngine().getExecutor().run(new Callable<String>() {
			@Override
			public String call() {

				int type = impl.getType("itemDescription");
				if(type == V8Object.UNDEFINED
						|| type == V8Object.NULL)
				{
					return null;
				}
				return impl.getString("itemDescription");
			}
		});
	}

	public void setItemDescription(final String value) {
		getEngine().getExecutor().run(new Runnable() {
			@Override
			public void run() {
				impl.add("itemDescription", value);
			}
		});
	}

	public void setUnitPrice(final BigDecimal value) {
		getEngine().getExecutor().run(new Runnable() {
			@Override
			public void run() {
				impl.add("unitPrice", getEngine().getConverter().asJsDecimal(value));
			}
		});
	}

	public BigDecimal getQuantity() {
		return getEngine().getExecutor().run(new Callable<BigDecimal>() {
			@Override
			public BigDecimal call() {

				int type = impl.getType("quantity");
				if(type == V8Object.UNDEFINED
						|| type == V8Object.NULL)
				{
					return null;
				}
				V8Object object = impl.getObject("quantity");
				return getEngine().getConverter().asNativeDecimal(object);
			}
		});
	}

	public void setTaxName(final String value) {
		getEngine().getExecutor().run(new Runnable() {
			@Override
			public void run() {
				impl.add("taxName", value);
			}
		});
	}

	public void setTaxRate(final BigDecimal value) {
		getEngine().getExecutor().run(new Runnable() {
			@Override
			public void run() {
				impl.add("taxRate", getEngine().getConverter().asJsDecimal(value));
			}
		});
	}

	public BigDecimal getUnitPrice() {
		return getEngine().getExecutor().run(new Callable<BigDecimal>() {
			@Override
			public BigDecimal call() {

				int type = impl.getType("unitPrice");
				if(type == V8Object.UNDEFINED
						|| type == V8Object.NULL)
				{
					return null;
				}
				V8Object object = impl.getObject("unitPrice");
				return getEngine().getConverter().asNativeDecimal(object);
			}
		});
	}

	public void setImageURL(final String value) {
		getEngine().getExecutor().run(new Runnable() {
			@Override
			public void run() {
				impl.add("imageURL", value);
			}
		});
	}

	public void setDiscountPercentage(final BigDecimal value) {
		getEngine().getExecutor().run(new Runnable() {
			@Override
			public void run() {
				impl.add("discountPercentage", getEngine().getConverter().asJsDecimal(value));
			}
		});
	}

	/**
	 * Unlike the other getters, a missing or null itemId is returned as 0, not null, so 0 cannot
	 * be told apart from an unset id.
	 */
	public Integer getItemId() {
		return getEngine().getExecutor().run(new Callable<Integer>() {
			@Override
			public Integer call() {

				int type = impl.getType("itemId");
				if(type == V8Object.UNDEFINED
						|| type == V8Object.NULL)
				{
					return 0;
				}
				// getInteger reads the JS value as an int, which is boxed on return.
				return impl.getInteger("itemId");
			}
		});
	}

	public void setUnitOfMeasure(final String value) {
		getEngine().getExecutor().run(new Runnable() {
			@Override
			public void run() {
				impl.add("unitOfMeasure", value);
			}
		});
	}

	public void setDiscountAmount(final BigDecimal value) {
		getEngine().getExecutor().run(new Runnable() {
			@Override
			public void run() {
				impl.add("discountAmount", getEngine().getConverter().asJsDecimal(value));
			}
		});
	}

	public String getDetailId() {
		return getEngine().getExecutor().run(new Callable<String>() {
			@Override
			public String call() {

				int type = impl.getType("detailId");
				if(type == V8Object.UNDEFINED
						|| type == V8Object.NULL)
				{
					return null;
				}
				return impl.getString("detailId");
			}
		});
	}

	public String getTaxName() {
		return getEngine().getExecutor().run(new Callable<String>() {
			@Override
			public String call() {

				int type = impl.getType("taxName");
				if(type == V8Object.UNDEFINED
						|| type == V8Object.NULL)
				{
					return null;
				}
				return impl.getString("taxName");
			}
		});
	}

	public BigDecimal getTaxRate() {
		return getEngine().getExecutor().run(new Callable<BigDecimal>() {
			@Override
			public BigDecimal call() {

				int type = impl.getType("taxRate");
				if(type == V8Object.UNDEFINED
						|| type == V8Object.NULL)
				{
					return null;
				}
				// Reached only after the undefined and null check, and the tax rate is then read
				// as an object and converted to BigDecimal.
				V8Object object = impl.getObject("taxRate");
				return getEngine().getConverter().asNativeDecimal(object);
			}
		});
	}

	public BigDecimal getDiscountPercentage() {
		return getEngine().getExecutor().run(new Callable<BigDecimal>() {
			@Override
			public BigDecimal call() {

				int type = impl.getType("discountPercentage");
				if(type == V8Object.UNDEFINED
						|| type == V8Object.NULL)
				{
					return null;
				}
				V8Object object = impl.getObject("discountPercentage");
				return getEngine().getConverter().asNativeDecimal(object);
			}
		});
	}

	public BigDecimal getDiscountAmount() {
		return getEngine().getExecutor().run(new Callable<BigDecimal>() {
			@Override
			public BigDecimal call() {

				int type = impl.getType("discountAmount");
				if(type == V8Object.UNDEFINED
						|| type == V8Object.NULL)
				{
					return null;
				}
				V8Object object = impl.getObject("discountAmount");
				return getEngine().getConverter().asNativeDecimal(object);
			}
		});
	}

	public Date getDate() {
		return getEngine().getExecutor().run(new Callable<Date>() {
			@Override
			public Date call() {

				int type = impl.getType("date");
				if(type == V8Object.UNDEFINED
						|| type == V8Object.NULL)
				{
					return null;
				}
				// Converts the stored JS date object back to java.util.Date, mirroring setDate.
				V8Object object = impl.getObject("date");
				return getEngine().getConverter().asNativeDate(object);
			}
		});
	}

	public String getImageURL() {
		return getEngine().getExecutor().run(new Callable<String>() {
			@Override
			public String call() {

				int type = impl.getType("imageURL");
				if(type == V8Object.UNDEFINED
						|| type == V8Object.NULL)
				{
					return null;
				}
				return impl.getString("imageURL");
			}
		});
	}

	public String getUnitOfMeasure() {
		return getEngine().getExecutor().run(new Callable<String>() {
			@Override
			public String call() {

				int type = impl.getType("unitOfMeasure");
				if(type == V8Object.UNDEFINED
						|| type == V8Object.NULL)
				{
					return null;
				}
				return impl.getString("unitOfMeasure");
			}
		});
	}

	/**
	 * JS builds the copy. The Java result is a new wrapper obtained through asNative with
	 * InvoiceItem.class, or null if JS returns undefined.
	 */
	public InvoiceItem duplicate() {
		return getEngine().getExecutor().run(new Callable<InvoiceItem>() {
			@Override
			public InvoiceItem call() {

				V8Array args = getEngine().getEmptyArray();
				V8Object impl = InvoiceItem.this.impl;
				V8Object result;
				try {
					result = impl.executeObjectFunction("duplicate", args);
				} catch (V8ResultUndefined e) {
					return null;
				}
				// Uses the generic converter path with the target class instead of calling wrap
				// directly.
				return getEngine().getConverter().asNative(result, InvoiceItem.class);
			}
		});
	}

	/**
	 * The display amount is computed by the JS function, not by reading a stored property. It is
	 * null on an undefined result.
	 */
	public BigDecimal getDiscountAmountForDisplay() {
		return getEngine().getExecutor().run(new Callable<BigDecimal>() {
			@Override
			public BigDecimal call() {

				V8Array args = getEngine().getEmptyArray();
				V8Object impl = InvoiceItem.this.impl;
				V8Object result;
				try {
					result = impl.executeObjectFunction("discountAmountForDisplay", args);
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

		// Produces the JSON.stringify text of the JS item, including any properties set through
		// the setters.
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
