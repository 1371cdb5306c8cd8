/*
 * Checks DianPingProtocol's three requests, chained as the detail screen chains them: business
 * info, then the reviews asked for from inside the business callback when there are comments, then
 * the deals asked for with the business's deal ids. Each callback stores its result in the one
 * shared DianPingStruct, which the assertions read at the end.
 */
package tianditu.com.Engine.dianping;

import static org.junit.Assert.assertEquals;

import com.fenvalio.engine.NetJobs;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DianPingProtocolTest {
	@Test
	public void businessInfoThenReviewsThenDeals() throws Exception {
		NetJobs.start();
		final List<String> calls = new ArrayList<String>();
		// One-element arrays let the anonymous listener reach the struct and the protocol, which
		// is only assigned once its constructor returns.
		final DianPingStruct[] business = new DianPingStruct[1];
		final DianPingProtocol[] protocol = new DianPingProtocol[1];
		// As SearchPoiDetailGroup: the reviews are asked for from the business answer.
		protocol[0] = new DianPingProtocol(new GetDianPingInfoResult() {
			public void onGetBusinessInfo(int poiID, DianPingStruct dianping, int errorCode) {
				calls.add("business " + poiID);
				business[0] = dianping;
				// Reviews are only requested when the business has comments, so two calls means
				// both answers arrived.
				if (dianping.hasComments())
					protocol[0].startSearchCommentInfo(dianping.m_businessId);
			}
			public void onGetCommentsInfo(int poiID, ArrayList<DianPingComment> comments, int errorCode) {
				calls.add("comments " + comments.size());
				business[0].setCommentInfo(comments);
			}
			public void onGetDealsInfo(int poiID, ArrayList<DianPingDealInfo> dealInfo, int errorCode) {
				calls.add("deals " + dealInfo.size());
				business[0].setDealInfo(dealInfo);
			}
		});
		protocol[0].startSearchBusinessInfo(5001);
		// The deals wait for the business answer because they need its id and deal ids.
		NetJobs.waitFor(() -> calls.size() == 2);
		protocol[0].startSearchDealInfo(business[0].m_businessId, business[0].getDealIds());
		NetJobs.waitFor(() -> calls.size() == 3);

		assertEquals("[business 5001, comments 2, deals 2]", calls.toString());
		DianPingStruct info = business[0];
		assertEquals(4.5, info.m_avgRating, 1e-9);
		assertEquals(180, info.m_avgPrice);
		assertEquals(2, info.getCommentsTotalSize());
		// The deal ids come joined with commas, and this is the string startSearchDealInfo
		// received.
		assertEquals("1-5001,2-5001", info.getDealIds());
		assertEquals("http://127.0.0.1:18080/files/images/shop-5001.png", info.m_smallPhotoUrl);
		assertEquals("小王", info.getCommentInfo(0).m_userNickname);
		assertEquals(5, info.getCommentInfo(0).m_reviewRating, 1e-9);
		assertEquals("烤鸭双人套餐", info.getDealInfo(0).m_strTitle);
		assertEquals(288f, info.getDealInfo(0).m_fcurrentPrice, 1e-6);
		// The more-reviews link carries the business id as business_id.
		assertEquals("http://127.0.0.1:18080/dianpingService/reviews/more?business_id=5001", info.getMoreReviewsURL());
	}
}
