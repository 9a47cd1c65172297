package com.sydato.android.home.guide_download

import com.sydato.persistence.home.HomeGuide

/** What the download sheet shows and downloads. */
class GuideDownloadData(val guide: HomeGuide, val downloadExtras: DownloadExtras)
