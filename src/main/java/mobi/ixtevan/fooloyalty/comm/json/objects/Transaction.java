/*
 * Decodes one transaction from JSON, including a list of TransactionDetail items, a Brand and an
 * optional Branch, and turns an array of transactions into a list through parseItems. The
 * constructor reads scalar fields with opt* calls and delegates nested parts to
 * TransactionDetail.parseItems, Brand and Branch. The getters and setters expose the results.
 */
package mobi.ixtevan.fooloyalty.comm.json.objects;

import java.io.Serializable;
import java.util.ArrayList;

import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;

import org.json.JSONException;

public class Transaction implements Serializable {
	private static final String TAG_ID = "id";
	private static final String TAG_CUSTOMER_ID = "customer_id";
	private static final String TAG_INVOICE_NUMBER = "invoice_number";
	private static final String TAG_INVOICE_AMOUNT = "invoice_amount";
	private static final String TAG_DETAILS = "details";
	private static final String TAG_DATE = "date";
	private static final String TAG_BRAND = "brand";
	private static final String TAG_BRANCH = "branch";
	
	private int id;
	private int customerid;
	private String invoicenumber;
	private int invoiceamount;
	/**
	 * Null when the source object had no details key, so callers iterating it must handle null.
	 */
	private ArrayList<TransactionDetail> details;
	private long date;
	private Brand brand;
	private Branch branch;
	
	public Transaction(JSONObject headerJSON) throws JSONException{
		
		this.id = headerJSON.optInt(TAG_ID);
		this.customerid = headerJSON.optInt(TAG_CUSTOMER_ID);
		this.invoiceamount = headerJSON.optInt(TAG_INVOICE_AMOUNT);
		this.invoicenumber =  headerJSON.optString(TAG_INVOICE_NUMBER);
		// Only the key's presence is tested before optJSONArray's result is handed to
		// TransactionDetail.parseItems.
		if(headerJSON.has(TAG_DETAILS))
			this.details = TransactionDetail.parseItems(headerJSON.optJSONArray(TAG_DETAILS));
		this.date = headerJSON.optLong(TAG_DATE);
		// Brand is always constructed, even when the brand key is absent, so getBrand never
		// returns null for an instance built here. What Brand holds in that case depends on its
		// own constructor.
		this.brand = new Brand(headerJSON.optJSONObject(TAG_BRAND));
		
		// Branch is created only when the key exists and holds an object; otherwise branch stays
		// null.
		if(headerJSON.has(TAG_BRANCH)
				&& headerJSON.optJSONObject (TAG_BRANCH) != null)
			this.branch = new Branch(headerJSON.getJSONObject(TAG_BRANCH));
	}
	
	public long getDate() {
		return date;
	}

	public Brand getBrand() {
		return brand;
	}

	public void setBrand(Brand brand) {
		this.brand = brand;
	}

	public void setDate(long date) {
		this.date = date;
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCustomerid() {
		return customerid;
	}

	public void setCustomerid(int customerid) {
		this.customerid = customerid;
	}

	public String getInvoicenumber() {
		return invoicenumber;
	}

	public void setInvoicenumber(String invoicenumber) {
		this.invoicenumber = invoicenumber;
	}

	public int getInvoiceamount() {
		return invoiceamount;
	}

	public void setInvoiceamount(int invoiceamount) {
		this.invoiceamount = invoiceamount;
	}

	public ArrayList<TransactionDetail> getDetails() {
		return details;
	}

	public void setDetails(ArrayList<TransactionDetail> details) {
		this.details = details;
	}

	public Branch getBranch() {
		return branch;
	}

	public void setBranch(Branch branch) {
		this.branch = branch;
	}

	/**
	 * Any JSONException raised while decoding an element, whether by this constructor or the
	 * nested ones, ends the loop after printing. The transactions decoded before that element are
	 * returned.
	 */
	public static ArrayList<Transaction> parseItems(JSONArray items)
	{
		ArrayList<Transaction> temp = new ArrayList<Transaction>();
		Transaction tempItem;
		try
		{
			int i = 0;
			while(i < items.length()){
				JSONObject c;
				c = items.getJSONObject(i);
				tempItem = new Transaction(c);
				if(tempItem != null)
				{
					temp.add(tempItem);
				}
				i++;
			}
		}
		catch(JSONException e){
			e.printStackTrace();
		}
		
		Transaction []result =  new Transaction [temp.size()];
		result = temp.toArray(result);
		return temp;
	}
	
	
}
