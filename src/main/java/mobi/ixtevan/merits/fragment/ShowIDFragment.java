/*
 * Shows the user's ID as a code in a pager, built from the cached user, a stored counter and a
 * random number. preGUI loads the user from the cache and calls generateContent, which encodes
 * each part digit by digit, joins them and advances the stored counter, so each run of preGUI with
 * a user yields a new code. GUI relies on preGUI having set newContent and user, and passes both
 * to the pager adapter. The close button goes back.
 */
package mobi.ixtevan.merits.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import mobi.ixtevan.cache.Cacher;
import mobi.ixtevan.cache.Policy;
import mobi.ixtevan.fooloyalty.comm.json.objects.User;
import mobi.ixtevan.merits.R;
import mobi.ixtevan.merits.adapters.QRPagerAdapter;
import mobi.ixtevan.merits.base.BaseFragment;
import mobi.ixtevan.merits.utils.CustomHeader;
import mobi.ixtevan.merits.utils.S;

public class ShowIDFragment extends BaseFragment{

	private ViewPager pager;
	private QRPagerAdapter adapter;
	private String newContent;
	private User user;
	private static final int MAX_LIMIT = 10000;
	private int [] sequence = new int [] {5, 2, 8, 0, 1, 6, 3, 9, 7, 4};

	@Override
	public int getContentView(Bundle savedInstanceState) {
		return R.layout.fragment_show_id;
	}


	// Builds the QR content from the counter, a random number and the user id,
	// each digit substituted through a fixed mapping; advances the counter.
	private String generateContent() {
		int userid = user.getId();
		int counter = S.prefs.getCounter(mContext);
		String sCounter = String.format("%d", counter);
		String sCounterFinal = "";

		// Pads a one-digit counter to two digits, e.g. 7 becomes "07"; from 100 up only the first
		// two digits are encoded below.
		if (sCounter.length() == 1) {
			sCounter = "0" + sCounter;
		}

		for (int i = 0; i < 2; i++) {
			String digit = sCounter.substring(i, i+1).toString();
			if (digit.equals("0")){
				sCounterFinal = sCounterFinal +"3";
			}
			if (digit.equals("1")){
				sCounterFinal = sCounterFinal +"4";
			}
			if (digit.equals("2")){
				sCounterFinal = sCounterFinal +"1";
			}
			if (digit.equals("3")){
				sCounterFinal = sCounterFinal +"6";
			}
			if (digit.equals("4")){
				sCounterFinal = sCounterFinal +"9";
			}
			if (digit.equals("5")){
				sCounterFinal = sCounterFinal +"0";
			}
			if (digit.equals("6")){
				sCounterFinal = sCounterFinal +"5";
			}
			if (digit.equals("7")){
				sCounterFinal = sCounterFinal +"8";
			}
			if (digit.equals("8")){
				sCounterFinal = sCounterFinal +"2";
			}
			if (digit.equals("9")){
				sCounterFinal = sCounterFinal +"7";
			}
		}

		// Always four digits, 1000 to 9999, so the four-step loop and the 0-2 and 2-4 splits stay
		// in range.
		int randomNumber = (int)( Math.random() * 9000) + 1000;
		String srandomNumber = String.valueOf(randomNumber);
		String srandomNumberFinal = "";

		for (int i = 0; i < 4; i++) {
			String digit = srandomNumber.substring(i, i+1).toString();
			if (digit.equals("0")){
				srandomNumberFinal = srandomNumberFinal +"3";
			}
			if (digit.equals("1")){
				srandomNumberFinal = srandomNumberFinal +"4";
			}
			if (digit.equals("2")){
				srandomNumberFinal = srandomNumberFinal +"1";
			}
			if (digit.equals("3")){
				srandomNumberFinal = srandomNumberFinal +"6";
			}
			if (digit.equals("4")){
				srandomNumberFinal = srandomNumberFinal +"9";
			}
			if (digit.equals("5")){
				srandomNumberFinal = srandomNumberFinal +"0";
			}
			if (digit.equals("6")){
				srandomNumberFinal = srandomNumberFinal +"5";
			}
			if (digit.equals("7")){
				srandomNumberFinal = srandomNumberFinal +"8";
			}
			if (digit.equals("8")){
				srandomNumberFinal = srandomNumberFinal +"2";
			}
			if (digit.equals("9")){
				srandomNumberFinal = srandomNumberFinal +"7";
			}
		}

		String srandomNumberFinal1 = srandomNumberFinal.substring(0,2);
		String srandomNumberFinal2 = srandomNumberFinal.substring(2,4);

		// The random number's first digit (1 to 9) is added to the user id together with the
		// counter.
		String srandomNumber0= srandomNumber.substring(0,1);
		int useridFinal = userid + counter + Integer.parseInt(srandomNumber0);
		String suseridFinal = String.valueOf(useridFinal);

		// Only the leading digit of the sum is encoded here and placed between the two halves of
		// the encoded random digits; the remaining digits are encoded below and go last. A
		// one-digit sum leaves suseridFinal1 empty.
		String suseridFinal0 = suseridFinal.substring(0,1);

		if (suseridFinal0.equals("0")){
			suseridFinal0 = "3";
		} else if (suseridFinal0.equals("1")){
			suseridFinal0 ="4" ;
		}else if (suseridFinal0.equals("2")){
			suseridFinal0 ="1" ;
		}else if (suseridFinal0.equals("3")){
			suseridFinal0 ="6" ;
		}else if (suseridFinal0.equals("4")){
			suseridFinal0 ="9" ;
		}else if (suseridFinal0.equals("5")){
			suseridFinal0 ="0" ;
		}else if (suseridFinal0.equals("6")){
			suseridFinal0 ="5" ;
		}else if (suseridFinal0.equals("7")){
			suseridFinal0 ="8" ;
		}else if (suseridFinal0.equals("8")){
			suseridFinal0 ="2" ;
		}else if (suseridFinal0.equals("9")){
			suseridFinal0 ="7" ;
		}

		String suseridFinal1 ="";
		srandomNumberFinal = srandomNumberFinal1 + suseridFinal0 + srandomNumberFinal2;

		for (int i = 1; i < (suseridFinal.length()); i++) {
			String digit = suseridFinal.substring(i, i+1).toString();
			if (digit.equals("0")){
				suseridFinal1 = suseridFinal1 +"3";
			}
			if (digit.equals("1")){
				suseridFinal1 = suseridFinal1 +"4";
			}
			if (digit.equals("2")){
				suseridFinal1 = suseridFinal1 +"1";
			}
			if (digit.equals("3")){
				suseridFinal1 = suseridFinal1 +"6";
			}
			if (digit.equals("4")){
				suseridFinal1 = suseridFinal1 +"9";
			}
			if (digit.equals("5")){
				suseridFinal1 = suseridFinal1 +"0";
			}
			if (digit.equals("6")){
				suseridFinal1 = suseridFinal1 +"5";
			}
			if (digit.equals("7")){
				suseridFinal1 = suseridFinal1 +"8";
			}
			if (digit.equals("8")){
				suseridFinal1 = suseridFinal1 +"2";
			}
			if (digit.equals("9")){
				suseridFinal1 = suseridFinal1 +"7";
			}
		}

		// Example: counter 7, random 1234, user id 50. The counter gives "38", the random number
		// gives "4169", and the sum 50+7+1 = 58 has its leading 5 encoded as "0" and inserted to
		// make "41"+"0"+"69". The trailing 8 gives "2", so the code is "38410692".
		String code = sCounterFinal+srandomNumberFinal+suseridFinal1; 

		// The counter is saved incremented, so the next call encodes a different value.
		counter = counter +1;
		S.prefs.setCounter(mContext, counter);

		return code;
	}


	@Override
	public void preGUI(Bundle savedInstanceState) {
		super.preGUI(savedInstanceState);
		// With no cached user the content is empty and generateContent is not called, so the
		// counter is left unchanged.
		user=(User)Cacher.get().getSerializable("user", Policy.Factory.AlwaysUseCache());
		if(user!=null)
			newContent=generateContent();
		else
			newContent="";
	}
	
	@Override
	public void GUI(Bundle savedInstanceState) {
		pager=(ViewPager)findViewById(R.id.pager);
	
		// The adapter is built once per fragment instance; if the view is built again it reuses
		// the earlier content.
		if(adapter==null)
			adapter=new QRPagerAdapter(mContext, newContent, user);
		pager.setAdapter(adapter);
		
		setViewListener(findViewById(R.id.closebutton));

	}

	@Override
	protected boolean changeHeader() {
		return false;
	}

	@Override
	protected void prepareHeader(CustomHeader header) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.closebutton:
			getActivity().onBackPressed();
			break;
		}
	}

}
