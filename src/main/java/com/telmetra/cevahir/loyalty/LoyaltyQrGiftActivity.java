/*
 * Shows the QR gift for one private campaign: it reads the campaign id from the SelectedItemId
 * extra, finds the matching campaign among the current user's campaigns, and fills in the owner's
 * name, the coupon code, the title and the success text.
 */
package com.telmetra.cevahir.loyalty;

import android.os.Bundle;

import com.androidquery.AQuery;
import com.telmetra.cevahir.R;
import com.telmetra.cevahir.base.SyBaseActivity;
import com.telmetra.cevahir.model.loyalty.PrivateCampaign;
import com.telmetra.cevahir.model.loyalty.User;

import java.util.List;

public class LoyaltyQrGiftActivity extends SyBaseActivity {

	private AQuery aq;
    private PrivateCampaign pc;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setReturnActivity(LoyaltyFirsatListActivity.class);
		setContentView(R.layout.loyalty_qr_gift);
		
		aq = new AQuery(this);
		
		Bundle bundle = getIntent().getExtras();
		// getInt returns 0 when the key is absent.
		int pid = bundle.getInt("SelectedItemId");
		
		User user = User.getUser();
        List<PrivateCampaign> campaigns = user.privatecampaigns();
		
		// The search stops at the first campaign with a matching id; when none matches, pc stays
		// null and the field reads below throw a NullPointerException.
		for (PrivateCampaign privateCampaign : campaigns) {
          if(pid == privateCampaign.privatecampaignid)
          {
              pc = privateCampaign;
              break;
          }
      }
		
		aq.id(R.id.detailTextView).text(pc.user.name + " " + pc.user.surname);
		aq.id(R.id.couponCodeTextView).text(pc.qr_gift_id);
		aq.id(R.id.campaignTextView).text(pc.title);
		aq.id(R.id.explanationTextView).text(pc.qr_code_success);
	}
	
}
