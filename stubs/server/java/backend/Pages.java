/*
 * Stands in for the app's own backend (which cannot be had): the small phone pages it hands out
 * as PageUrl (a dish with its comments, a news item, the share square). The dish page talks to
 * the JS interface ArrangeDetailActivity registers as "Share" (ShowImages, DeleteComment) and
 * defines lodPL(), which the activity calls to reload the comments.
 */
package backend;

import backend.BackendServer.Req;
import backend.Store.Comment;
import backend.Store.Dish;
import backend.Store.Food;
import backend.Store.News;
import backend.Store.Use;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class Pages
{
	private static final String STYLE = "<style>body{font-family:sans-serif;margin:12px;color:#333}"
			+ "h2{color:#e8602c;margin:4px 0}.meta{color:#888;font-size:13px}.imgs img{width:30%;margin:2px}"
			+ "li{margin:6px 0}.del{color:#c00;margin-left:8px}.item{border-bottom:1px solid #eee;padding:6px 0}"
			+ ".item img{width:64px;height:48px;float:left;margin-right:8px}.item:after{content:'';display:block;clear:both}"
			+ "</style>";

	/** The page for a path under /WebServer/PhonePage/, or null when there is none. */
	static String page(Store s, String name, Req r)
	{
		switch (name)
		{
		case "DishDetail.aspx":
			return dish(s, r);
		case "NewsDetail.aspx":
			return news(s, r);
		case "ShareSquare.aspx":
			return square(s, r);
		default:
			return null;
		}
	}

	private static String head(String title, String script)
	{
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title)
				+ "</title>" + STYLE + (script == null ? "" : "<script>" + script + "</script>") + "</head><body>";
	}

	private static String dish(Store s, Req r)
	{
		Dish d = s.dishes.get(intOf(r.params.get("DID")));
		if (d == null)
			return head("料理不存在", null) + "<p>料理不存在或已删除</p></body></html>";
		String viewer = r.params.get("uid") == null ? "" : r.params.get("uid").trim();
		List<String> imgs = new ArrayList<String>();
		for (String img : d.ImgList)
			imgs.add(Store.abs(r.base, img));
		if (imgs.isEmpty() && !d.ImgUrl.isEmpty())
			imgs.add(Store.abs(r.base, d.ImgUrl));
		String script = "var imgs=" + s.gson.toJson(imgs) + ";"
				+ "function showImg(i){if(window.Share)Share.ShowImages(imgs[i],JSON.stringify(imgs));}"
				+ "function delPL(id){if(window.Share)Share.DeleteComment(id);}"
				+ "function lodPL(){location.reload();}";
		StringBuilder b = new StringBuilder(head(d.DName, script));
		b.append("<h2>").append(esc(d.DName)).append("</h2><p class=\"meta\">").append(esc(s.ownerName(d.UID)))
				.append(" · ").append(esc(d.CreateTime));
		if (!d.GeographyName.isEmpty())
			b.append(" · ").append(esc(d.GeographyName));
		b.append("</p><p>评分 <b>").append(d.PTPoint).append("</b> 分");
		if (d.TID != null && !d.TID.isEmpty())
			b.append(" · 口味：").append(esc(d.TID));
		b.append(" · 收藏 ").append(d.CollectCount).append("</p><div class=\"imgs\">");
		for (int i = 0; i < imgs.size(); i++)
			b.append("<img src=\"").append(esc(imgs.get(i))).append("\" onclick=\"showImg(").append(i).append(")\">");
		b.append("</div><h3>食材</h3><ul>");
		for (Use u : d.Foods)
		{
			Food f = s.foods.get(u.FID);
			if (f != null)
				b.append("<li>").append(esc(f.FName)).append(" ").append(u.Dosage).append("克</li>");
		}
		b.append("</ul>");
		if (!d.Feeling.isEmpty())
			b.append("<h3>心得</h3><p>").append(esc(d.Feeling)).append("</p>");
		List<Comment> list = new ArrayList<Comment>();
		for (Comment c : s.comments.values())
		{
			if (c.DID == d.DID)
				list.add(c);
		}
		list.sort(Comparator.comparingInt((Comment c) -> c.CID).reversed());
		b.append("<h3>评论（").append(list.size()).append("）</h3><ul id=\"pl\">");
		if (list.isEmpty())
			b.append("<li class=\"meta\">暂无评论</li>");
		for (Comment c : list)
		{
			b.append("<li><b>").append(esc(s.ownerName(c.UID))).append("</b> <span class=\"meta\">")
					.append(esc(c.CreateTime)).append("</span>");
			// the writer of a comment, and the dish's owner, may delete it
			if (viewer.equals(String.valueOf(c.UID)) || viewer.equals(String.valueOf(d.UID)))
				b.append("<a class=\"del\" href=\"javascript:delPL(").append(c.CID).append(")\">删除</a>");
			b.append("<br>").append(esc(c.Content)).append("</li>");
		}
		return b.append("</ul></body></html>").toString();
	}

	private static String news(Store s, Req r)
	{
		int nid = intOf(r.params.get("NID"));
		for (News n : s.news)
		{
			if (n.NID == nid)
			{
				return head(n.Title, null) + "<h2>" + esc(n.Title) + "</h2><p class=\"meta\">" + esc(n.CreateTime)
						+ "</p><p><img style=\"width:100%\" src=\"" + esc(Store.abs(r.base, n.ImgUrl)) + "\"></p><p>"
						+ esc(n.Context) + "</p><p class=\"meta\">" + esc(Store.nz(n.Remark)) + "</p></body></html>";
			}
		}
		return head("资讯不存在", null) + "<p>资讯不存在</p></body></html>";
	}

	/** The shared dishes, newest first, each linking to its page. */
	private static String square(Store s, Req r)
	{
		List<Dish> list = new ArrayList<Dish>();
		for (Dish d : s.dishes.values())
		{
			if (d.DState == 3)
				list.add(d);
		}
		list.sort(Comparator.comparing((Dish d) -> d.CreateTime).thenComparingInt(d -> d.DID).reversed());
		StringBuilder b = new StringBuilder(head("分享广场", null)).append("<h2>分享广场</h2>");
		if (list.isEmpty())
			b.append("<p class=\"meta\">还没有人分享料理</p>");
		for (Dish d : list)
		{
			b.append("<div class=\"item\"><a href=\"").append(esc(Store.dishPage(r.base, d))).append("\"><img src=\"")
					.append(esc(Store.abs(r.base, d.ImgUrl))).append("\"><b>").append(esc(d.DName))
					.append("</b></a> ").append(d.PTPoint).append("分<br><span class=\"meta\">")
					.append(esc(s.ownerName(d.UID))).append(" · ").append(esc(d.CreateTime)).append(" · ")
					.append(esc(d.GeographyName)).append("</span></div>");
		}
		return b.append("</body></html>").toString();
	}

	private static int intOf(String v)
	{
		try
		{
			return v == null ? -1 : Integer.parseInt(v.trim());
		} catch (NumberFormatException e)
		{
			return -1;
		}
	}

	static String esc(String s)
	{
		if (s == null)
			return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
