{"region":"circle","color":"ffffff80","size":16,"duration":0.3}
