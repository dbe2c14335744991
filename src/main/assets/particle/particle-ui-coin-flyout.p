{"region":"ic-coin","size":64,"move":[0,1]}
