/*
 * Supplies field-assist proposals for a product number. It passes the typed text and 10 to the
 * product service, then keeps only the returned numbers that contain the text, each wrapped as a
 * ContentProposal. The cursor position is ignored, and the whole field contents drive both the
 * query and the filter.
 */
package com.veldanex.transaction.contentProposalProvider;

import com.veldanex.server.service.CftProductService;
import com.veldanex.server.service.ServiceFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.fieldassist.ContentProposal;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;

/**
 * 商品编号提示类
 *
 */
public class CommContentProposalProvider implements IContentProposalProvider {
	/**
	 * Fetched once, when the provider is created, and reused for every lookup.
	 */
	private CftProductService productService = ServiceFactory.getInstance()
			.getCftProductService();
	private Map<String, String> queryMap;

	public CommContentProposalProvider(Map<String, String> queryMap) {
		this.queryMap = queryMap;
	}

	public IContentProposal[] getProposals(String contents, int position) {
		return getProposals(contents);
	}

	private IContentProposal[] getProposals(String contents) {
		ArrayList<ContentProposal> list = new ArrayList<ContentProposal>();
		Object[] prodNoArray = getProposalsFromService(contents);
		for (int i = 0; i < prodNoArray.length; i++) {
			String temp = prodNoArray[i].toString();
			// A substring match; for typed "12", "A123" is kept and "13" is dropped.
			if (temp.length() >= contents.length() && temp.indexOf(contents) > -1) {
				list.add(new ContentProposal(temp));
			}
		}
		// Gives an empty array when no returned number matches.
		return list.toArray(new IContentProposal[list.size()]);
	}
	
	private Object[] getProposalsFromService(String contents){
		List<String> prodNoList = productService.getLikeCommNoList(contents, 10);
		return prodNoList.toArray();
	}
}
