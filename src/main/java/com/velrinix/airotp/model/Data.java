package com.velrinix.airotp.model;

/**
 * One row of the left navigation drawer: its title and the drawable resource shown beside it.
 */
public class Data
{
	private String title;
	private String desc;
	private int image;

	public Data(String title, String desc, int image)
	{
		this.title = title;
		this.desc = desc;
		this.image = image;
	}

	public String getTitle()
	{
		return title;
	}

	public int getImage()
	{
		return image;
	}
}
