/*
 * Empty class that DbDownloader holds as its download collaborator.
 */
package com.prilario.guides.app.data;

public class Downloader {}
