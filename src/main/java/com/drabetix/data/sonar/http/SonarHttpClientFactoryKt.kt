package com.drabetix.data.sonar.http
