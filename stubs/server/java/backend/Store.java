/*
 * Stands in for the app's own backend (which cannot be had): the state (loaded from
 * /backend/seed.json, then changed by the requests) and the logic of every endpoint the app
 * calls. Every answer is computed from the request and the stored state.
 */
package backend;

import backend.BackendServer.ApiError;
import backend.BackendServer.Req;
import backend.BackendServer.Upload;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Store
{
	static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	/** How far away a shake still finds people nearby. */
	static final double NEARBY_METERS = 20000;
	/** The name standard dishes (UID 0) show as their owner. */
	static final String STANDARD_OWNER = "标准库";

	/** A success reply: Data and ErrMsg. */
	static class Ok
	{
		final Object data;
		final String msg;

		Ok(Object data, String msg)
		{
			this.data = data;
			this.msg = msg;
		}
	}

	// ---- model (field names are the seed's JSON keys) ----

	static class User
	{
		int UID;
		String ULoginName, ULoginPwd, UNeName, HeadImg, Sex, City, Job, Remark, TID, UserUDID;
		int Age, High, Weight;
		List<String> HNID = new ArrayList<String>();
		List<String> ImgList = new ArrayList<String>();
		/** Longitude and latitude of the last known position (null: none). */
		Double X, Y;
		/** Seed only: the last shake was this many minutes before the server started. */
		Integer ShakeMinutesAgo;
		transient LocalDateTime shakeAt;
	}

	/** A material used in a dish, with its dosage in grams. */
	static class Use
	{
		int FID, Dosage;
	}

	static class Dish
	{
		int DID, UID, DState, DTID, ODID, CollectCount;
		String DName, TID, GeographyName = "", Feeling = "", CreateTime, ImgUrl;
		Double X, Y;
		List<String> ImgList = new ArrayList<String>();
		List<Use> Foods = new ArrayList<Use>();
		/** Computed from Foods when the seed leaves it out. */
		Integer PTPoint;
	}

	static class Comment
	{
		int CID, DID, UID;
		String Content, CreateTime;
	}

	static class Food
	{
		int FID, FTID, MinW, MaxW;
		String FName, Remark, ImgUrl, KLL, SCMD;
		float Point, QZW;
	}

	static class FoodType
	{
		int FTID, PID;
		String FTName;
	}

	static class News
	{
		int NID, NTID;
		String Title, ImgUrl, Context, CreateTime, Remark;
	}

	static class Ad
	{
		String ADID, ImgUrl, CreateTime;
		int Type;
	}

	static class DishType
	{
		int DTID;
		String DTName;
	}

	static class Health
	{
		String HNID, HNName, CreateTime;
	}

	static class Taste
	{
		String TID, TName, CreateTime;
	}

	static class City
	{
		String CID, PID, CName, CreateTime;
	}

	static class Remind
	{
		int UID;
		/** Seed: day relative to the server's start, and the time of day. */
		int DayOffset;
		String Time, Date, RemindTxt;
	}

	static class Eat
	{
		int UID, DID;
		/** Seed: eaten this many days before the server started, at Time. */
		int DaysAgo;
		String Time;
		transient Dish dish;
		transient LocalDateTime at;
	}

	static class Feedback
	{
		int UID;
		String ImgUrl, Context, CreateTime;
	}

	static class Version
	{
		String A_Code, AID, A_AppUpdate, YSTxt, APPImage;
	}

	static class Seed
	{
		Version Version;
		List<User> Users;
		List<City> Cities;
		List<Health> Health;
		List<Taste> Tastes;
		List<DishType> DishTypes;
		List<FoodType> FoodTypes;
		List<Food> Foods;
		List<Dish> Dishes;
		List<Comment> Comments;
		List<Eat> EatLog;
		List<Remind> Reminders;
		List<News> News;
		List<Ad> Ads;
	}

	// ---- state ----

	final Gson gson = new Gson();
	final Version version;
	final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	final List<City> cities;
	final List<Health> health;
	final List<Taste> tastes;
	final List<DishType> dishTypes;
	final List<FoodType> foodTypes;
	final Map<Integer, Food> foods = new LinkedHashMap<Integer, Food>();
	final Map<Integer, Dish> dishes = new LinkedHashMap<Integer, Dish>();
	final Map<Integer, Comment> comments = new LinkedHashMap<Integer, Comment>();
	final List<Eat> eatLog = new ArrayList<Eat>();
	final List<Remind> reminders;
	final List<News> news;
	final List<Ad> ads;
	final List<Feedback> feedback = new ArrayList<Feedback>();
	final Map<String, Upload> uploads = new HashMap<String, Upload>();
	private int mNextUid, mNextDid, mNextCid, mNextUpload;

	Store()
	{
		Seed s;
		try (InputStream in = Store.class.getResourceAsStream("/backend/seed.json"))
		{
			if (in == null)
				throw new IllegalStateException("backend: /backend/seed.json not on the class path");
			s = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
		} catch (IOException e)
		{
			throw new IllegalStateException("backend: cannot read seed.json", e);
		}
		LocalDateTime now = LocalDateTime.now();
		version = s.Version;
		cities = s.Cities;
		health = s.Health;
		tastes = s.Tastes;
		dishTypes = s.DishTypes;
		foodTypes = s.FoodTypes;
		reminders = s.Reminders;
		news = s.News;
		ads = s.Ads;
		for (Food f : s.Foods)
			foods.put(f.FID, f);
		for (User u : s.Users)
		{
			if (u.ShakeMinutesAgo != null)
				u.shakeAt = now.minusMinutes(u.ShakeMinutesAgo);
			users.put(u.UID, u);
			mNextUid = Math.max(mNextUid, u.UID);
		}
		for (Dish d : s.Dishes)
		{
			if (d.PTPoint == null)
				d.PTPoint = points(d.Foods, true);
			if (d.CreateTime == null)
				d.CreateTime = now.format(TS);
			if (d.ImgUrl == null)
				d.ImgUrl = d.ImgList.isEmpty() ? "" : d.ImgList.get(0);
			dishes.put(d.DID, d);
			mNextDid = Math.max(mNextDid, d.DID);
		}
		for (Comment c : s.Comments)
		{
			comments.put(c.CID, c);
			mNextCid = Math.max(mNextCid, c.CID);
		}
		for (Eat e : s.EatLog)
		{
			e.dish = dishes.get(e.DID);
			e.at = LocalDate.now().minusDays(e.DaysAgo).atTime(LocalTime.parse(e.Time));
			eatLog.add(e);
		}
		for (Remind r : reminders)
		{
			if (r.Date == null)
				r.Date = LocalDate.now().plusDays(r.DayOffset).atTime(LocalTime.parse(r.Time)).format(TS);
		}
	}

	synchronized Upload upload(String name)
	{
		return uploads.get(name);
	}

	synchronized String page(String name, Req r)
	{
		return Pages.page(this, name, r);
	}

	/** Runs one endpoint; an error reply is thrown as ApiError. */
	synchronized Ok call(String ep, Req r)
	{
		switch (ep)
		{
		// accounts and profiles
		case "Registered":
			return registered(r);
		case "Login":
			return login(r);
		case "ResetPwd":
			return resetPwd(r);
		case "UpdateUserPwd":
			return updateUserPwd(r);
		case "GetUserInfoByUID":
			return new Ok(userDetail(userOf(r), r.base), "获取成功");
		case "GetUserInfoByULoginName":
			return new Ok(userDetail(byLoginName(need(r, "ULoginName")), r.base), "获取成功");
		case "UpdateUserInfo":
			return updateUserInfo(r);
		case "UpdateUserImgList":
			return updateUserImgList(r);
		// lists from the seed
		case "GetHealthNeed":
			return new Ok(health, "获取成功");
		case "GetTaste":
			return new Ok(tastes, "获取成功");
		case "GetCityList":
			return new Ok(cities, "获取成功");
		case "GetDishType":
			return new Ok(dishTypes, "获取成功");
		case "GetFoodTypeList":
			return new Ok(foodTypes, "获取成功");
		case "GetADList":
			return getAdList(r);
		case "GetNewsList":
			return getNewsList(r);
		case "GetRemindList":
			return getRemindList(r);
		case "GetVersion":
			return getVersion(r);
		// food database
		case "GetFoodList":
			return getFoodList(r);
		case "GetFoodInfo":
			return new Ok(metarial(food(needInt(r, "FID")), r.base), "获取成功");
		case "GetFoodToYF":
			return getFoodToYF(r);
		case "GetFoodsPoint":
			return getFoodsPoint(r);
		// dishes
		case "GetMyDishList":
			return getMyDishList(r);
		case "GetMyDishOne":
			return getMyDishOne(r);
		case "AddMyDish":
			return saveDish(r, null);
		case "UpdateMyDish":
			return saveDish(r, dish(needInt(r, "DID")));
		case "DeleteDish":
			return deleteDish(r);
		case "ShareDish":
			return shareDish(r);
		case "CollectDish":
			return collectDish(r);
		case "AddCollectCount":
			return addCollectCount(r);
		case "AddComment":
			return addComment(r);
		case "DeleteComment":
			return deleteComment(r);
		// eat log and scores
		case "AddEatLog":
			return addEatLog(r);
		case "GetOneDayScore":
			return getOneDayScore(r);
		case "GetMonthScore":
			return getMonthScore(r);
		case "GetMyDishByDay":
			return getMyDishByDay(r);
		// people, files, feedback
		case "Shake":
			return shake(r);
		case "UplodFile":
			return uplodFile(r);
		case "AddViewBox":
			return addViewBox(r);
		default:
			throw new ApiError("2004", "接口不存在：" + ep);
		}
	}

	// ---- accounts ----

	private Ok registered(Req r)
	{
		String phone = need(r, "ULoginName").trim();
		String pwd = need(r, "ULoginPwd");
		String name = need(r, "UNeName").trim();
		if (phone.isEmpty())
			throw fail("请输入手机号");
		if (pwd.isEmpty())
			throw fail("请输入密码");
		if (name.isEmpty())
			throw fail("请输入昵称");
		if (findLoginName(phone) != null)
			throw fail("该手机号已注册");
		User u = new User();
		u.UID = ++mNextUid;
		u.ULoginName = phone;
		u.ULoginPwd = pwd;
		u.UNeName = name;
		u.Sex = opt(r, "Sex", "男");
		u.HeadImg = rel(opt(r, "HeadImg", ""));
		u.High = optInt(r, "High", 0);
		u.Weight = optInt(r, "Weight", 0);
		u.Age = optInt(r, "Age", 0);
		u.Job = text(r, "Job", "");
		u.City = text(r, "City", "");
		u.HNID = healthIds(opt(r, "HNID", ""));
		u.TID = text(r, "TID", "");
		u.Remark = text(r, "Remark", "");
		u.UserUDID = opt(r, "UserUDID", "");
		users.put(u.UID, u);
		return new Ok(userBrief(u), "注册成功");
	}

	private Ok login(Req r)
	{
		String phone = need(r, "ULoginName").trim();
		String pwd = need(r, "ULoginPwd");
		User u = findLoginName(phone);
		if (u == null || !u.ULoginPwd.equals(pwd))
			throw fail("用户名或密码错误");
		if (r.params.containsKey("UserUDID"))
			u.UserUDID = r.params.get("UserUDID");
		return new Ok(userBrief(u), "登录成功");
	}

	private Ok resetPwd(Req r)
	{
		User u = findLoginName(need(r, "ULoginName").trim());
		String pwd = need(r, "NewULoginPwd");
		if (u == null)
			throw fail("该手机号未注册");
		if (pwd.isEmpty())
			throw fail("请输入新密码");
		u.ULoginPwd = pwd;
		return new Ok(null, "密码重置成功");
	}

	private Ok updateUserPwd(Req r)
	{
		User u = userOf(r);
		String old = need(r, "ULoginPwd");
		String pwd = need(r, "NewULoginPwd");
		if (!u.ULoginPwd.equals(old))
			throw fail("原密码错误");
		if (pwd.isEmpty())
			throw fail("请输入新密码");
		u.ULoginPwd = pwd;
		return new Ok(null, "密码修改成功");
	}

	private Ok updateUserInfo(Req r)
	{
		User u = userOf(r);
		if (r.params.containsKey("UNeName"))
		{
			String name = r.params.get("UNeName").trim();
			if (name.isEmpty())
				throw fail("请输入昵称");
			u.UNeName = name;
		}
		u.HeadImg = r.params.containsKey("HeadImg") ? rel(r.params.get("HeadImg")) : u.HeadImg;
		u.Sex = text(r, "Sex", u.Sex);
		u.High = optInt(r, "High", u.High);
		u.Weight = optInt(r, "Weight", u.Weight);
		u.Age = optInt(r, "Age", u.Age);
		u.Job = text(r, "Job", u.Job);
		u.City = text(r, "City", u.City);
		u.Remark = text(r, "Remark", u.Remark);
		u.TID = text(r, "TID", u.TID);
		if (r.params.containsKey("HNID"))
			u.HNID = healthIds(r.params.get("HNID"));
		return new Ok(null, "修改成功");
	}

	private Ok updateUserImgList(Req r)
	{
		User u = userOf(r);
		List<String> list = new ArrayList<String>();
		for (String s : strList(need(r, "ImgList"), "ImgList"))
			list.add(rel(s));
		u.ImgList = list;
		return new Ok(null, "保存成功");
	}

	// ---- lists ----

	private Ok getAdList(Req r)
	{
		List<Object> out = new ArrayList<Object>();
		for (Ad a : ads)
			out.add(map("ADID", a.ADID, "ImgUrl", abs(r.base, a.ImgUrl), "CreateTime", a.CreateTime, "Type", a.Type));
		return new Ok(out, "获取成功");
	}

	private Ok getNewsList(Req r)
	{
		int ntid = optInt(r, "NTID", 0);
		String q = opt(r, "SearchTxt", "").trim();
		List<News> all = new ArrayList<News>();
		for (News n : news)
		{
			if ((ntid == 0 || n.NTID == ntid) && (q.isEmpty() || n.Title.contains(q) || n.Context.contains(q)))
				all.add(n);
		}
		all.sort(Comparator.comparing((News n) -> n.CreateTime).thenComparing(n -> n.NID).reversed());
		List<Object> out = new ArrayList<Object>();
		for (News n : pageOf(all, r))
		{
			out.add(map("NID", n.NID, "Title", n.Title, "ImgUrl", abs(r.base, n.ImgUrl), "Context", n.Context,
					"CreateTime", n.CreateTime, "Remark", n.Remark,
					"PageUrl", r.base + BackendServer.PAGE + "NewsDetail.aspx?NID=" + n.NID));
		}
		return new Ok(out, "获取成功");
	}

	private Ok getRemindList(Req r)
	{
		User u = userOf(r);
		List<Remind> mine = new ArrayList<Remind>();
		for (Remind m : reminders)
		{
			if (m.UID == u.UID)
				mine.add(m);
		}
		mine.sort(Comparator.comparing((Remind m) -> m.Date).reversed());
		List<Object> out = new ArrayList<Object>();
		for (Remind m : mine)
			out.add(map("UID", String.valueOf(m.UID), "Date", m.Date, "RemindTxt", m.RemindTxt));
		return new Ok(out, "获取成功");
	}

	private Ok getVersion(Req r)
	{
		return new Ok(map("A_Code", version.A_Code, "AID", version.AID, "A_AppUpdate", version.A_AppUpdate,
				"YSTxt", version.YSTxt, "APPImage", abs(r.base, version.APPImage)), "获取成功");
	}

	// ---- food database ----

	private Ok getFoodList(Req r)
	{
		int ftid = optInt(r, "FTID", 0);
		String q = opt(r, "SearchTxt", "").trim();
		Set<Integer> types = new LinkedHashSet<Integer>();
		types.add(ftid);
		for (FoodType t : foodTypes)
		{
			if (t.PID == ftid && ftid != 0)
				types.add(t.FTID);
		}
		List<Food> all = new ArrayList<Food>();
		for (Food f : foods.values())
		{
			if ((ftid == 0 || types.contains(f.FTID)) && (q.isEmpty() || f.FName.contains(q)))
				all.add(f);
		}
		List<Object> out = new ArrayList<Object>();
		for (Food f : pageOf(all, r))
			out.add(metarial(f, r.base));
		return new Ok(out, "获取成功");
	}

	private Ok getFoodToYF(Req r)
	{
		List<Object> out = new ArrayList<Object>();
		for (Food f : foods.values())
			out.add(material(f, r.base, null));
		return new Ok(out, "获取成功");
	}

	private Ok getFoodsPoint(Req r)
	{
		List<Integer> fids = intList(need(r, "fids"), "fids");
		if (fids.isEmpty())
			throw fail("请先添加食材");
		String ds = r.params.containsKey("dosages") ? r.params.get("dosages") : r.params.get("FoodDs");
		List<Integer> dosages = ds == null || ds.trim().isEmpty() ? null : intList(ds, "dosages");
		List<Use> uses = new ArrayList<Use>();
		for (int i = 0; i < fids.size(); i++)
		{
			Use u = new Use();
			u.FID = food(fids.get(i)).FID;
			u.Dosage = dosages != null && i < dosages.size() ? dosages.get(i) : 0;
			uses.add(u);
		}
		return new Ok(points(uses, dosages != null), "计算成功");
	}

	/**
	 * A dish's score (0-100): the mean of its materials' Point weighted by their QZW. With
	 * dosages, a material outside its MinW..MaxW grams counts for less (down to half its Point).
	 */
	int points(List<Use> uses, boolean withDosage)
	{
		double sum = 0, weight = 0;
		for (Use use : uses)
		{
			Food f = foods.get(use.FID);
			if (f == null)
				continue;
			double p = f.Point;
			if (withDosage && use.Dosage < f.MinW)
				p *= Math.max(0.5, (double) use.Dosage / f.MinW);
			else if (withDosage && f.MaxW > 0 && use.Dosage > f.MaxW)
				p *= Math.max(0.5, (double) f.MaxW / use.Dosage);
			double q = f.QZW > 0 ? f.QZW : 1;
			sum += p * q;
			weight += q;
		}
		return weight == 0 ? 0 : (int) Math.max(0, Math.min(100, Math.round(sum / weight)));
	}

	// ---- dishes ----

	private Ok getMyDishList(Req r)
	{
		int state = needInt(r, "DState");
		int dtid = optInt(r, "DTID", 0);
		String q = opt(r, "SearchTxt", opt(r, "WhereTxt", "")).trim();
		String uid = opt(r, "UID", "").trim();
		List<Dish> all = new ArrayList<Dish>();
		for (Dish d : dishes.values())
		{
			if (d.DState != state)
				continue;
			// own dishes are the given user's; standard and shared ones are everyone's
			if (state == 1 && !String.valueOf(d.UID).equals(uid))
				continue;
			if (dtid != 0 && d.DTID != dtid)
				continue;
			if (!q.isEmpty() && !d.DName.contains(q) && !(d.TID != null && d.TID.contains(q)))
				continue;
			all.add(d);
		}
		if (state == 2)
			all.sort(Comparator.comparingInt(d -> d.DID));
		else
			all.sort(Comparator.comparing((Dish d) -> d.CreateTime).thenComparingInt(d -> d.DID).reversed());
		List<Object> out = new ArrayList<Object>();
		for (Dish d : pageOf(all, r))
			out.add(dishItem(d, r.base, d.CreateTime));
		return new Ok(out, "获取成功");
	}

	private Ok getMyDishOne(Req r)
	{
		Dish d = dish(needInt(r, "DID"));
		List<Object> fl = new ArrayList<Object>();
		for (Use u : d.Foods)
		{
			Food f = foods.get(u.FID);
			if (f != null)
				fl.add(material(f, r.base, u.Dosage));
		}
		return new Ok(map("DID", d.DID, "DName", d.DName, "UID", String.valueOf(d.UID), "UNeName", ownerName(d.UID),
				"Feeling", d.Feeling, "ImgList", absList(r.base, d.ImgList), "Foods", fl), "获取成功");
	}

	/** AddMyDish (old == null) and UpdateMyDish. */
	private Ok saveDish(Req r, Dish old)
	{
		User u = userOf(r);
		String name = need(r, "DName").trim();
		if (name.isEmpty())
			throw fail("请输入菜名");
		if (old != null && (old.UID != u.UID || old.DState != 1))
			throw fail("只能修改自己的料理");
		Dish d = old != null ? old : new Dish();
		// a list left out keeps what the dish had
		List<Use> uses = d.Foods;
		if (r.params.containsKey("Foods"))
		{
			List<Integer> fids = intList(r.params.get("Foods"), "Foods");
			List<Integer> ds = intList(opt(r, "FoodDs", ""), "FoodDs");
			uses = new ArrayList<Use>();
			for (int i = 0; i < fids.size(); i++)
			{
				Use use = new Use();
				use.FID = food(fids.get(i)).FID;
				use.Dosage = i < ds.size() ? ds.get(i) : 0;
				uses.add(use);
			}
		}
		List<String> imgs = d.ImgList;
		if (r.params.containsKey("ImgList"))
		{
			imgs = new ArrayList<String>();
			for (String s : strList(r.params.get("ImgList"), "ImgList"))
			{
				if (!s.isEmpty())
					imgs.add(rel(s));
			}
		}
		if (old == null)
		{
			d.DID = ++mNextDid;
			d.UID = u.UID;
			d.DState = 1;
			d.CreateTime = LocalDateTime.now().format(TS);
		}
		d.DName = name;
		d.DTID = optInt(r, "DTID", d.DTID);
		d.TID = opt(r, "TID", d.TID == null ? "" : d.TID);
		d.Feeling = opt(r, "Feeling", d.Feeling);
		d.GeographyName = opt(r, "GeographyName", d.GeographyName);
		d.X = optDouble(r, "GeographyX", d.X);
		d.Y = optDouble(r, "GeographyY", d.Y);
		d.ImgList = imgs;
		String img = rel(opt(r, "ImgUrl", ""));
		d.ImgUrl = !img.isEmpty() ? img : !imgs.isEmpty() ? imgs.get(0) : Store.nz(d.ImgUrl);
		d.Foods = uses;
		// the score the app computed with GetFoodsPoint, else one from the materials
		String pt = opt(r, "PTPoint", "").trim();
		d.PTPoint = pt.matches("\\d+") ? Integer.valueOf(pt) : points(uses, true);
		dishes.put(d.DID, d);
		return new Ok(shared(d, r.base), old == null ? "添加成功" : "修改成功");
	}

	private Ok deleteDish(Req r)
	{
		User u = userOf(r);
		Dish d = dish(needInt(r, "DID"));
		if (d.UID != u.UID || d.DState == 2)
			throw fail("只能删除自己的料理");
		dishes.remove(d.DID);
		return new Ok(null, "删除成功");
	}

	/** Publishes the user's dish ODID as a shared dish (DState 3); sharing again refreshes it. */
	private Ok shareDish(Req r)
	{
		User u = userOf(r);
		Dish src = dish(needInt(r, "ODID"));
		if (src.UID != u.UID || src.DState == 2)
			throw fail("只能分享自己的料理");
		if (src.DState == 3)
			return new Ok(shared(src, r.base), "分享成功");
		Dish copy = null;
		for (Dish d : dishes.values())
		{
			if (d.DState == 3 && d.ODID == src.DID && d.UID == u.UID)
				copy = d;
		}
		if (copy == null)
		{
			copy = new Dish();
			copy.DID = ++mNextDid;
			copy.DState = 3;
			copy.UID = u.UID;
			copy.ODID = src.DID;
		}
		copyDish(src, copy);
		copy.CreateTime = LocalDateTime.now().format(TS);
		dishes.put(copy.DID, copy);
		return new Ok(shared(copy, r.base), "分享成功");
	}

	/** Copies dish ODID into the user's own dishes, at the user's position. */
	private Ok collectDish(Req r)
	{
		User u = userOf(r);
		Dish src = dish(needInt(r, "ODID"));
		if (src.UID == u.UID)
			throw fail("这是您自己的料理");
		for (Dish d : dishes.values())
		{
			if (d.DState == 1 && d.UID == u.UID && d.ODID == src.DID)
				throw fail("您已经收藏过了");
		}
		Dish copy = new Dish();
		copy.DID = ++mNextDid;
		copy.DState = 1;
		copy.UID = u.UID;
		copy.ODID = src.DID;
		copyDish(src, copy);
		copy.GeographyName = opt(r, "GeographyName", "");
		copy.X = optDouble(r, "GeographyX", null);
		copy.Y = optDouble(r, "GeographyY", null);
		copy.CreateTime = LocalDateTime.now().format(TS);
		dishes.put(copy.DID, copy);
		src.CollectCount++;
		return new Ok(shared(copy, r.base), "收藏成功");
	}

	private Ok addCollectCount(Req r)
	{
		Dish d = dish(needInt(r, "DID"));
		d.CollectCount++;
		return new Ok(d.CollectCount, "操作成功");
	}

	private static void copyDish(Dish src, Dish to)
	{
		to.DName = src.DName;
		to.DTID = src.DTID;
		to.TID = src.TID;
		to.Feeling = src.Feeling;
		to.GeographyName = src.GeographyName;
		to.X = src.X;
		to.Y = src.Y;
		to.ImgUrl = src.ImgUrl;
		to.ImgList = new ArrayList<String>(src.ImgList);
		to.Foods = new ArrayList<Use>(src.Foods);
		to.PTPoint = src.PTPoint;
	}

	private Ok addComment(Req r)
	{
		Dish d = dish(needInt(r, "DID"));
		User u = userOf(r);
		String text = need(r, "Content").trim();
		if (text.isEmpty())
			throw fail("请输入内容");
		Comment c = new Comment();
		c.CID = ++mNextCid;
		c.DID = d.DID;
		c.UID = u.UID;
		c.Content = text;
		c.CreateTime = LocalDateTime.now().format(TS);
		comments.put(c.CID, c);
		return new Ok(c.CID, "评论成功");
	}

	private Ok deleteComment(Req r)
	{
		if (comments.remove(needInt(r, "CID")) == null)
			throw fail("评论不存在");
		return new Ok(null, "删除成功");
	}

	// ---- eat log and scores ----

	private Ok addEatLog(Req r)
	{
		User u = userOf(r);
		Dish d = dish(needInt(r, "DID"));
		Eat e = new Eat();
		e.UID = u.UID;
		e.DID = d.DID;
		e.dish = d;
		e.at = LocalDateTime.now();
		eatLog.add(e);
		return new Ok(null, "添加成功");
	}

	/** The user's dishes eaten on that day, oldest first. */
	private List<Eat> eaten(int uid, LocalDate day)
	{
		List<Eat> out = new ArrayList<Eat>();
		for (Eat e : eatLog)
		{
			if (e.UID == uid && e.dish != null && e.at.toLocalDate().equals(day))
				out.add(e);
		}
		out.sort(Comparator.comparing(e -> e.at));
		return out;
	}

	/** A day's score: the mean of the points of the dishes eaten that day, 0 for none. */
	private int dayScore(int uid, LocalDate day)
	{
		List<Eat> list = eaten(uid, day);
		if (list.isEmpty())
			return 0;
		double sum = 0;
		for (Eat e : list)
			sum += e.dish.PTPoint;
		return (int) Math.round(sum / list.size());
	}

	private Map<String, Object> dayEntry(int uid, LocalDate day)
	{
		String d = day.format(DAY);
		return map("Date", d, "DayTime", d, "Score", dayScore(uid, day));
	}

	/** UID may be absent (not logged in): then every day scores 0. */
	private static int uidOrNone(Req r)
	{
		String v = opt(r, "UID", "").trim();
		return v.matches("\\d+") ? Integer.parseInt(v) : -1;
	}

	private Ok getOneDayScore(Req r)
	{
		int uid = uidOrNone(r);
		LocalDate today = LocalDate.now();
		List<Object> out = new ArrayList<Object>();
		for (int i = 0; i < 7; i++)
			out.add(dayEntry(uid, today.minusDays(i)));
		return new Ok(out, "获取成功");
	}

	private Ok getMonthScore(Req r)
	{
		int uid = uidOrNone(r);
		String v = need(r, "Date").trim().replace('/', '-');
		YearMonth month;
		try
		{
			String[] p = v.split("-");
			month = YearMonth.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]));
		} catch (RuntimeException e)
		{
			throw new ApiError("2003", "参数Date有误");
		}
		List<Object> out = new ArrayList<Object>();
		for (int d = 1; d <= month.lengthOfMonth(); d++)
			out.add(dayEntry(uid, month.atDay(d)));
		return new Ok(out, "获取成功");
	}

	private Ok getMyDishByDay(Req r)
	{
		User u = userOf(r);
		LocalDate day = day(need(r, "Date"));
		List<Object> out = new ArrayList<Object>();
		for (Eat e : eaten(u.UID, day))
			out.add(dishItem(e.dish, r.base, e.at.format(TS)));
		return new Ok(out, "获取成功");
	}

	// ---- shake ----

	private Ok shake(Req r)
	{
		double x = needDouble(r, "GeographyX");
		double y = needDouble(r, "GeographyY");
		String q = opt(r, "SearchTxt", "").trim();
		String sex = opt(r, "Sex", "").trim();
		int uid = uidOrNone(r);
		User me = users.get(uid);
		if (me != null)
		{
			me.X = x;
			me.Y = y;
			me.shakeAt = shakeTime(opt(r, "ShakeTime", ""));
		}
		// those who ate a dish whose name holds the search word, latest first
		List<Object> top = new ArrayList<Object>();
		if (!q.isEmpty())
		{
			List<Eat> log = new ArrayList<Eat>(eatLog);
			log.sort(Comparator.comparing((Eat e) -> e.at).reversed());
			Set<Integer> seen = new LinkedHashSet<Integer>();
			for (Eat e : log)
			{
				User u = users.get(e.UID);
				if (u == null || e.UID == uid || e.dish == null || !e.dish.DName.contains(q) || !seen.add(e.UID))
					continue;
				top.add(friend(u, r.base, x, y, "吃过「" + e.dish.DName + "」", e.at));
				if (top.size() == 5)
					break;
			}
		}
		// the others with a known position within NEARBY_METERS, nearest first
		List<User> near = new ArrayList<User>();
		for (User u : users.values())
		{
			if (u.UID != uid && u.X != null && u.Y != null && (sex.isEmpty() || sex.equals(u.Sex))
					&& meters(x, y, u.X, u.Y) <= NEARBY_METERS)
				near.add(u);
		}
		near.sort(Comparator.comparingDouble(u -> meters(x, y, u.X, u.Y)));
		List<Object> nearby = new ArrayList<Object>();
		for (User u : pageOf(near, r))
			nearby.add(friend(u, r.base, x, y, u.Remark, u.shakeAt));
		return new Ok(map("Top5List", top, "NearbyList", nearby), "获取成功");
	}

	private static Map<String, Object> friend(User u, String base, double x, double y, String remark, LocalDateTime when)
	{
		String dist = u.X == null || u.Y == null ? "未知" : distance(meters(x, y, u.X, u.Y));
		return map("UID", String.valueOf(u.UID), "UNeName", u.UNeName, "Remark", remark == null ? "" : remark,
				"Distance", dist, "HeadImg", abs(base, u.HeadImg), "ShowTime", ago(when));
	}

	/** Great-circle distance in metres between two longitude/latitude points. */
	static double meters(double x1, double y1, double x2, double y2)
	{
		double la1 = Math.toRadians(y1), la2 = Math.toRadians(y2);
		double dla = la2 - la1, dlo = Math.toRadians(x2 - x1);
		double a = Math.sin(dla / 2) * Math.sin(dla / 2)
				+ Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static String distance(double m)
	{
		return m < 1000 ? Math.round(m) + "米" : String.format("%.1f公里", m / 1000);
	}

	static String ago(LocalDateTime t)
	{
		if (t == null)
			return "";
		long min = Duration.between(t, LocalDateTime.now()).toMinutes();
		if (min < 1)
			return "刚刚";
		if (min < 60)
			return min + "分钟前";
		if (min < 24 * 60)
			return min / 60 + "小时前";
		return min / (24 * 60) + "天前";
	}

	private static LocalDateTime shakeTime(String v)
	{
		try
		{
			return LocalDateTime.parse(v.trim(), TS);
		} catch (RuntimeException e)
		{
			return LocalDateTime.now();
		}
	}

	// ---- files and feedback ----

	private Ok uplodFile(Req r)
	{
		Upload up = r.files.get("file");
		if (up == null && !r.files.isEmpty())
			up = r.files.values().iterator().next();
		if (up == null || up.data.length == 0)
			throw fail("请选择文件");
		String ext = "";
		Matcher m = Pattern.compile("\\.([A-Za-z0-9]{1,5})$").matcher(up.fileName == null ? "" : up.fileName);
		if (m.find())
			ext = "." + m.group(1).toLowerCase();
		Upload stored = new Upload();
		stored.fileName = "u" + (++mNextUpload) + (ext.isEmpty() ? ".jpg" : ext);
		stored.data = up.data;
		stored.contentType = up.contentType != null && up.contentType.startsWith("image/") ? up.contentType
				: BackendServer.contentType(stored.fileName);
		uploads.put(stored.fileName, stored);
		List<Object> out = new ArrayList<Object>();
		out.add(map("FileName", stored.fileName, "FileUrl", r.base + BackendServer.UPLOAD + stored.fileName));
		return new Ok(out, "上传成功");
	}

	private Ok addViewBox(Req r)
	{
		String text = need(r, "Context").trim();
		if (text.isEmpty())
			throw fail("请输入反馈内容");
		Feedback f = new Feedback();
		f.UID = uidOrNone(r);
		f.ImgUrl = rel(opt(r, "ImgUrl", ""));
		f.Context = text;
		f.CreateTime = LocalDateTime.now().format(TS);
		feedback.add(f);
		return new Ok(null, "反馈成功");
	}

	// ---- reply shapes ----

	private static Map<String, Object> userBrief(User u)
	{
		return map("UID", String.valueOf(u.UID), "ULoginName", u.ULoginName, "UNeName", u.UNeName);
	}

	private Map<String, Object> userDetail(User u, String base)
	{
		List<Object> hn = new ArrayList<Object>();
		for (String id : u.HNID)
		{
			for (Health h : health)
			{
				if (h.HNID.equals(id))
					hn.add(h);
			}
		}
		return map("UID", u.UID, "TID", nz(u.TID), "ULoginName", u.ULoginName, "UNeName", u.UNeName,
				"HeadImg", abs(base, u.HeadImg), "Age", u.Age, "Sex", nz(u.Sex), "Weight", u.Weight, "High", u.High,
				"City", nz(u.City), "Job", nz(u.Job), "Remark", nz(u.Remark), "HNID", hn,
				"ImgList", absList(base, u.ImgList));
	}

	/** EntityFood: one dish row; CreateTime given (the dish's or when it was eaten). */
	private Map<String, Object> dishItem(Dish d, String base, String time)
	{
		return map("DID", d.DID, "UID", d.UID, "DName", d.DName, "TID", nz(d.TID), "GeographyName",
				nz(d.GeographyName), "DState", d.DState, "DTID", d.DTID, "CreateTime", time, "ImgUrl",
				abs(base, d.ImgUrl), "PageUrl", dishPage(base, d), "PTPoint", d.PTPoint);
	}

	/** EntityShared: the page and id of a saved dish. */
	private static Map<String, Object> shared(Dish d, String base)
	{
		return map("PageUrl", dishPage(base, d), "DID", String.valueOf(d.DID));
	}

	static String dishPage(String base, Dish d)
	{
		return base + BackendServer.PAGE + "DishDetail.aspx?DID=" + d.DID;
	}

	/** FoodMaterial (GetFoodToYF, dish foods), with Dosage when given. */
	private static Map<String, Object> material(Food f, String base, Integer dosage)
	{
		Map<String, Object> m = map("FID", f.FID, "FName", f.FName, "KLL", f.KLL, "ImgUrl", abs(base, f.ImgUrl),
				"SCMD", f.SCMD, "Point", f.Point, "MinW", f.MinW, "MaxW", f.MaxW, "QZW", f.QZW);
		if (dosage != null)
			m.put("Dosage", dosage);
		return m;
	}

	/** EntityFoodMetarial (GetFoodList, GetFoodInfo). */
	private static Map<String, Object> metarial(Food f, String base)
	{
		return map("FID", f.FID, "FName", f.FName, "FTID", f.FTID, "Remark", f.Remark, "ImgUrl", abs(base, f.ImgUrl));
	}

	String ownerName(int uid)
	{
		User u = users.get(uid);
		return u != null ? u.UNeName : STANDARD_OWNER;
	}

	static Map<String, Object> map(Object... kv)
	{
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	// ---- lookups ----

	private User findLoginName(String phone)
	{
		for (User u : users.values())
		{
			if (u.ULoginName.equals(phone))
				return u;
		}
		return null;
	}

	private User byLoginName(String phone)
	{
		User u = findLoginName(phone.trim());
		if (u == null)
			throw fail("用户不存在");
		return u;
	}

	/** The user named by UID; a missing or empty UID means nobody is logged in. */
	private User userOf(Req r)
	{
		String v = r.params.get("UID");
		if (v == null || v.trim().isEmpty() || "null".equals(v.trim()))
			throw fail("请先登录");
		User u = users.get(needInt(r, "UID"));
		if (u == null)
			throw fail("用户不存在");
		return u;
	}

	Dish dish(int did)
	{
		Dish d = dishes.get(did);
		if (d == null)
			throw fail("料理不存在");
		return d;
	}

	private Food food(int fid)
	{
		Food f = foods.get(fid);
		if (f == null)
			throw fail("食材不存在");
		return f;
	}

	private List<String> healthIds(String v)
	{
		List<String> out = new ArrayList<String>();
		for (String id : v.split(","))
		{
			id = id.trim();
			for (Health h : health)
			{
				if (h.HNID.equals(id) && !out.contains(id))
					out.add(id);
			}
		}
		return out;
	}

	// ---- parameters ----

	/** Page PageIndex (from 1) of PageSize items (default 10). */
	static <T> List<T> pageOf(List<T> all, Req r)
	{
		int index = Math.max(1, optInt(r, "PageIndex", 1));
		int size = optInt(r, "PageSize", 10);
		if (size <= 0)
			size = 10;
		long from = (long) (index - 1) * size;
		if (from >= all.size())
			return new ArrayList<T>();
		return new ArrayList<T>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
	}

	static ApiError fail(String msg)
	{
		return new ApiError("2001", msg);
	}

	static String need(Req r, String k)
	{
		String v = r.params.get(k);
		if (v == null)
			throw new ApiError("2003", "缺少参数" + k);
		return v;
	}

	static String opt(Req r, String k, String def)
	{
		String v = r.params.get(k);
		return v == null ? def : v;
	}

	/** A text field; the app sends an unset one as "null", stored as empty. */
	static String text(Req r, String k, String def)
	{
		String v = r.params.get(k);
		return v == null ? def : "null".equals(v) ? "" : v;
	}

	static int needInt(Req r, String k)
	{
		try
		{
			return Integer.parseInt(need(r, k).trim());
		} catch (NumberFormatException e)
		{
			throw new ApiError("2003", "参数" + k + "有误");
		}
	}

	static int optInt(Req r, String k, int def)
	{
		String v = r.params.get(k);
		return v == null || v.trim().isEmpty() ? def : needInt(r, k);
	}

	static double needDouble(Req r, String k)
	{
		try
		{
			return Double.parseDouble(need(r, k).trim());
		} catch (NumberFormatException e)
		{
			throw new ApiError("2003", "参数" + k + "有误");
		}
	}

	static Double optDouble(Req r, String k, Double def)
	{
		String v = r.params.get(k);
		return v == null || v.trim().isEmpty() ? def : Double.valueOf(needDouble(r, k));
	}

	/** A day "yyyy-MM-dd" (a time after it, or / separators, are allowed). */
	static LocalDate day(String v)
	{
		try
		{
			String[] p = v.trim().split("[ T]")[0].replace('/', '-').split("-");
			return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
		} catch (RuntimeException e)
		{
			throw new ApiError("2003", "参数Date有误");
		}
	}

	/** A list of ints sent as a JSON array ("[1,2]") or comma separated ("1,2"). */
	private List<Integer> intList(String v, String k)
	{
		List<Integer> out = new ArrayList<Integer>();
		try
		{
			for (String s : strList(v, k))
			{
				if (!s.trim().isEmpty())
					out.add(Integer.parseInt(s.trim()));
			}
		} catch (NumberFormatException e)
		{
			throw new ApiError("2003", "参数" + k + "有误");
		}
		return out;
	}

	private List<String> strList(String v, String k)
	{
		v = v.trim();
		if (v.isEmpty() || "null".equals(v))
			return new ArrayList<String>();
		if (v.startsWith("["))
		{
			try
			{
				Object[] arr = gson.fromJson(v, Object[].class);
				List<String> out = new ArrayList<String>();
				for (Object o : arr)
				{
					if (o instanceof Double && (Double) o == Math.rint((Double) o))
						out.add(String.valueOf(((Double) o).longValue()));
					else if (o != null)
						out.add(String.valueOf(o));
				}
				return out;
			} catch (JsonParseException e)
			{
				throw new ApiError("2003", "参数" + k + "有误");
			}
		}
		return new ArrayList<String>(Arrays.asList(v.split(",")));
	}

	// ---- URLs: stored as paths on this server, answered on the address it was reached on ----

	private static final Pattern OWN = Pattern.compile("^https?://[^/]+(/WebServer/.*)$");

	static String rel(String url)
	{
		if (url == null || "null".equals(url))
			return "";
		Matcher m = OWN.matcher(url.trim());
		return m.matches() ? m.group(1) : url.trim();
	}

	static String abs(String base, String s)
	{
		if (s == null || s.isEmpty())
			return "";
		return s.startsWith("/") ? base + s : s;
	}

	private static List<String> absList(String base, List<String> list)
	{
		List<String> out = new ArrayList<String>();
		for (String s : list)
			out.add(abs(base, s));
		return out;
	}

	static String nz(String s)
	{
		return s == null ? "" : s;
	}
}
