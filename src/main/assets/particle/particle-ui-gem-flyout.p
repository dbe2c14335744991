{"region":"ic-crystal","size":64,"move":[0,1]}
