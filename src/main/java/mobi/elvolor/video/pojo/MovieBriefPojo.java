/*
 * Mutable record of one video entry. The network readers and the database reader fill it through
 * the setters. The star fields are set as a pair: fetched entries get starTag "0" with star_0, and
 * saved entries get "1" with star_1.
 */
package mobi.elvolor.video.pojo;

public class MovieBriefPojo {
	/**
	 * Set from the JSON integer "Ad" by the network readers; the database reader never sets it, so
	 * saved entries keep 0.
	 */
	private int Ad; //是否是广告
	private String KeyWord;
	private String duration;  //持续时间
	private String ID; //视频ID
	private int starImage;//喜爱标签
	/**
	 * Typed Object, but the readers in this package only store the strings "0" or "1" here.
	 */
	private Object starTag;
	private String imageUrl;//图片路径
	private String videoPlayUrl;//视频URL
	private String sourceName;//视频来源
	private String movieName;//视频标题

	public int getAd() {
		return Ad;
	}

	public void setAd(int ad) {
		Ad = ad;
	}

	public String getKeyWord() {
		return KeyWord;
	}

	public void setKeyWord(String keyWord) {
		KeyWord = keyWord;
	}

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public Object getStarTag() {
		return starTag;
	}

	public void setStarTag(Object starTag) {
		this.starTag = starTag;
	}

	public int getStarImage() {
		return starImage;
	}

	public void setStarImage(int starImage) {
		this.starImage = starImage;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getVideoPlayUrl() {
		return videoPlayUrl;
	}

	public void setVideoPlayUrl(String videoPlayUrl) {
		this.videoPlayUrl = videoPlayUrl;
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public String getMovieName() {
		return movieName;
	}

	public void setMovieName(String movieName) {
		this.movieName = movieName;
	}

}
